/*
 * Plugin data for de-branding, whose settings type adds no fields to the empty base settings.
 */
package im.crisp.client.internal.data.plugins;

@SuppressWarnings("SpellCheckingInspection")
public final class DebrandingPlugin extends AbstractPlugin<DebrandingPlugin.DebrandingSettings> {

    public static final class DebrandingSettings extends AbstractPlugin.AbstractSettings {
    }
}
