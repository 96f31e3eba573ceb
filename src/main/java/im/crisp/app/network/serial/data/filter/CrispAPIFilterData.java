/*
 * Common base for filter entries that are CrispAPIData, checkable rows and Java-serializable.
 */
package im.crisp.app.network.serial.data.filter;

import im.crisp.app.network.serial.data.CrispAPIData;
import im.crisp.app.ui.adapter.CheckableAdapter;

import java.io.Serializable;

public abstract class CrispAPIFilterData extends CrispAPIData implements CheckableAdapter.CheckboxInterface, Serializable { }
