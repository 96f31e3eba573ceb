package im.crisp.app.network.rest;

import android.content.Context;
import com.google.gson.JsonSyntaxException;
import im.crisp.app.network.serial.body.CrispAPIShortcutBody;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;
import im.crisp.app.network.serial.parse.GsonUtils;
import im.crisp.app.network.serial.reason.CrispAPIFilterReason;
import im.crisp.app.network.serial.reason.CrispAPIHelpdeskArticlesReason;
import im.crisp.app.network.serial.reason.CrispAPIHelpdeskLocalesReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsCountReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsListReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsMapPinpointReason;
import im.crisp.app.network.serial.response.CrispAPIFiltersResponse;
import im.crisp.app.network.serial.response.CrispAPIHelpdeskArticlesResponse;
import im.crisp.app.network.serial.response.CrispAPIHelpdeskLocalesResponse;
import im.crisp.app.network.serial.response.CrispAPIShortcutDeleteResponse;
import im.crisp.app.network.serial.response.CrispAPIShortcutUpdateResponse;
import im.crisp.app.network.serial.response.CrispAPIVisitorsCountResponse;
import im.crisp.app.network.serial.response.CrispAPIVisitorsListResponse;
import im.crisp.app.network.serial.response.CrispAPIVisitorsMapPinpointResponse;
import im.crisp.app.store.CrispStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Service calls for the Crisp authenticated API interface.
 */
public class CrispAPI
{
	/**
	 * Update a Shortcut
	 *
	 * @param context Application context
	 * @param shortcut The Shortcut to update
	 * @param listener Shortcut Update listener
	 */
	public static void updateShortcut(
		final Context context,
		final CrispAPIShortcutData shortcut,
		final CrispStore.ShortcutUpdateListener listener
	)
	{
		// A null service means no request is sent; the listener is told at once with reason -3,
		// distinct from the 0 used for every failure after a request has gone out.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onShortcutUpdateError(new CrispAPIShortcutUpdateReason(-3), listener);

			return;
		}

		// Exactly one store callback runs per call: either the -3 path above or one branch of this
		// callback. The early returns below keep a success from also reporting an error.
		crispAuthenticatedAPIService.updateShortcut(
			shortcut.getWebsiteId(),
			shortcut.getId(),
			CrispAPIShortcutBody.fromShortcut(shortcut)
		).enqueue(new Callback<CrispAPIShortcutUpdateResponse>()
		{
			@Override
			public void onResponse(Call<CrispAPIShortcutUpdateResponse> call, Response<CrispAPIShortcutUpdateResponse> response)
			{
				// A 2xx status alone is not success. The body must also be present, report no
				// error, and carry reason code 4. Anything else is reported as reason 0.
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIShortcutUpdateResponse updateShortcutResponse = response.body();

					if(
						updateShortcutResponse != null &&
						!updateShortcutResponse.hasError() &&
						updateShortcutResponse.getReason().getCode() == 4
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onShortcutUpdated(shortcut, listener);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onShortcutUpdateError(new CrispAPIShortcutUpdateReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					// errorBody.string() reads the stream once, so the body cannot be parsed again
					// later. A read failure arrives as IOException and is mapped to reason 0.
					try
					{
						// Parse the raw error body
						final CrispAPIShortcutUpdateResponse updateShortcutResponse =
							GsonUtils.get().fromJson(errorBody.string(), CrispAPIShortcutUpdateResponse.class);

						// Gson returns null for an empty body, so the fallback covers an error
						// status with no payload. A parsed body passes its own reason through
						// unchanged.
						CrispStore.getInstance().onShortcutUpdateError(
							updateShortcutResponse != null ? updateShortcutResponse.getReason() : new CrispAPIShortcutUpdateReason(0),
							listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onShortcutUpdateError(new CrispAPIShortcutUpdateReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onShortcutUpdateError(new CrispAPIShortcutUpdateReason(0), listener);
				}
			}

			// Covers transport failures and any failure to convert a body. These never reach
			// onResponse, so they are reported here as reason 0.
			@Override
			public void onFailure(Call<CrispAPIShortcutUpdateResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onShortcutUpdateError(new CrispAPIShortcutUpdateReason(0), listener);
			}
		});
	}

	/**
	 * Delete a Shortcut
	 *
	 * @param context Application context
	 * @param shortcut The Shortcut to delete
	 * @param listener Shortcut Delete listener
	 */
	public static void deleteShortcut(
		final Context context,
		final CrispAPIShortcutData shortcut,
		final CrispStore.ShortcutDeleteListener listener
	)
	{
		// Same flow as updateShortcut, except the success code is 7 and the request has no body.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onShortcutDeleteError(new CrispAPIShortcutDeleteReason(-3), listener);

			return;
		}

		crispAuthenticatedAPIService.deleteShortcut(
			shortcut.getWebsiteId(),
			shortcut.getId()
		).enqueue(new Callback<CrispAPIShortcutDeleteResponse>()
		{
			@Override
			public void onResponse(
				Call<CrispAPIShortcutDeleteResponse> call,
				Response<CrispAPIShortcutDeleteResponse> response
			)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIShortcutDeleteResponse deleteShortcutResponse = response.body();

					// A delete counts as done only when reason code 7 comes back. Any other 2xx
					// body is reported as reason 0, even if the server did remove the shortcut.
					if(
							deleteShortcutResponse != null &&
							!deleteShortcutResponse.hasError() &&
							deleteShortcutResponse.getReason().getCode() == 7
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onShortcutDeleted(shortcut, listener);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onShortcutDeleteError(new CrispAPIShortcutDeleteReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					// The error body is read once and parsed as the delete response type. If it is
					// empty or unreadable, reason 0 is reported.
					try
					{
						// Parse the raw error body
						final CrispAPIShortcutDeleteResponse deleteShortcutResponse =
							GsonUtils.get().fromJson(errorBody.string(), CrispAPIShortcutDeleteResponse.class);

						CrispStore.getInstance().onShortcutDeleteError(
							deleteShortcutResponse != null ? deleteShortcutResponse.getReason() : new CrispAPIShortcutDeleteReason(0),
							listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onShortcutDeleteError(new CrispAPIShortcutDeleteReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onShortcutDeleteError(new CrispAPIShortcutDeleteReason(0), listener);
				}
			}

			@Override
			public void onFailure(Call<CrispAPIShortcutDeleteResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onShortcutDeleteError(new CrispAPIShortcutDeleteReason(0), listener);
			}
		});
	}

	/**
	 * Get available Helpdesk locales
	 *
	 * @param context Application context
	 * @param websiteID WebsiteID
	 * @param number Request page number
	 * @param listener Helpdesk Locales listener
	 */
	public static void helpdeskLocales(
		final Context context,
		final String websiteID,
		final int number,
		final CrispStore.HelpdeskLocalesListener listener
	)
	{
		// If no service can be built, reason -3 is reported without any network call.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onHelpdeskLocalesError(new CrispAPIHelpdeskLocalesReason(-3), listener);

			return;
		}

		// The page number is passed through as given. It is not range-checked here.
		crispAuthenticatedAPIService.helpdeskLocales(websiteID, number).enqueue(new Callback<CrispAPIHelpdeskLocalesResponse>()
		{
			@Override
			public void onResponse(
			  Call<CrispAPIHelpdeskLocalesResponse> call,
			  Response<CrispAPIHelpdeskLocalesResponse> response
			)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIHelpdeskLocalesResponse helpdeskLocalesResponse = response.body();

					// Success requires a non-null body with no error and reason code 2.
					if(
					  helpdeskLocalesResponse != null &&
					  ! helpdeskLocalesResponse.hasError() &&
					  helpdeskLocalesResponse.getReason().getCode() == 2
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onHelpdeskLocalesListed(
						  websiteID,
						  helpdeskLocalesResponse.getData(),
						  response.code() == 200,
						  listener
						);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onHelpdeskLocalesError(new CrispAPIHelpdeskLocalesReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					// The error body is consumed by string(). If it cannot be read or parsed,
					// reason 0 is used.
					try
					{
						// Parse the raw error body
						final CrispAPIHelpdeskLocalesResponse helpdeskLocalesResponse =
						  GsonUtils.get().fromJson(errorBody.string(), CrispAPIHelpdeskLocalesResponse.class);

						CrispStore.getInstance().onHelpdeskLocalesError(
						  helpdeskLocalesResponse != null ? helpdeskLocalesResponse.getReason() : new CrispAPIHelpdeskLocalesReason(0),
						  listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onHelpdeskLocalesError(new CrispAPIHelpdeskLocalesReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onHelpdeskLocalesError(new CrispAPIHelpdeskLocalesReason(0), listener);
				}
			}

			@Override
			public void onFailure(Call<CrispAPIHelpdeskLocalesResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onHelpdeskLocalesError(new CrispAPIHelpdeskLocalesReason(0), listener);
			}
		});
	}

	/**
	 * Get Helpdesk articles
	 *
	 * @param context Application context
	 * @param websiteID WebsiteID
	 * @param locale Articles locale
	 * @param query Articles search query
	 * @param listener Helpdesk Articles listener
	 */
	public static void helpdeskArticles(
		final Context context,
		final String websiteID,
		final String locale,
		final String query,
		final CrispStore.HelpdeskArticlesListener listener
	)
	{
		// Returns early with reason -3 when no authenticated service is available.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onHelpdeskArticlesError(new CrispAPIHelpdeskArticlesReason(-3), listener);

			return;
		}

		// Locale and query are sent as given and are also echoed to the store on success, so
		// results stay paired with the request that produced them.
		crispAuthenticatedAPIService.helpdeskArticles(websiteID, locale, query).enqueue(new Callback<CrispAPIHelpdeskArticlesResponse>()
		{
			@Override
			public void onResponse(
			  Call<CrispAPIHelpdeskArticlesResponse> call,
			  Response<CrispAPIHelpdeskArticlesResponse> response
			)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIHelpdeskArticlesResponse helpdeskArticlesResponse = response.body();

					// The expected reason code is 2, the same as for the other list calls in this
					// class.
					if(
					  helpdeskArticlesResponse != null &&
					  ! helpdeskArticlesResponse.hasError() &&
					  helpdeskArticlesResponse.getReason().getCode() == 2
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onHelpdeskArticlesListed(
						  websiteID,
						  locale,
						  query,
						  helpdeskArticlesResponse.getData(),
						  listener
						);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onHelpdeskArticlesError(new CrispAPIHelpdeskArticlesReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					// Error bodies are parsed as the articles response so the server's own reason
					// reaches the listener. An empty body or a JSON syntax error falls back to
					// reason 0.
					try
					{
						// Parse the raw error body
						final CrispAPIHelpdeskArticlesResponse helpdeskArticlesResponse =
						  GsonUtils.get().fromJson(errorBody.string(), CrispAPIHelpdeskArticlesResponse.class);

						CrispStore.getInstance().onHelpdeskArticlesError(
						  helpdeskArticlesResponse != null ? helpdeskArticlesResponse.getReason() : new CrispAPIHelpdeskArticlesReason(0),
						  listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onHelpdeskArticlesError(new CrispAPIHelpdeskArticlesReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onHelpdeskArticlesError(new CrispAPIHelpdeskArticlesReason(0), listener);
				}
			}

			@Override
			public void onFailure(Call<CrispAPIHelpdeskArticlesResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onHelpdeskArticlesError(new CrispAPIHelpdeskArticlesReason(0), listener);
			}
		});
	}

	/**
	 * Get Conversation Filters
	 *
	 * @param context Application context
	 * @param websiteID WebsiteID
	 * @param number Request page number
	 * @param listener Filters listener
	 */
	public static void conversationFilters(
		final Context context,
		final String websiteID,
		final int number,
		final CrispStore.FiltersListener listener
	)
	{
		// Reason -3 is reported when no service could be built, and no request is made.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onConversationFiltersError(new CrispAPIFilterReason(-3), listener);

			return;
		}

		crispAuthenticatedAPIService.getConversationFilters(websiteID, number).enqueue(new Callback<CrispAPIFiltersResponse>()
		{
			@Override
			public void onResponse(
			  Call<CrispAPIFiltersResponse> call,
			  Response<CrispAPIFiltersResponse> response
			)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIFiltersResponse getConversationFiltersResponse = response.body();

					// A body that fails any of these checks is reported as reason 0, even under a
					// 2xx status.
					if(
					  getConversationFiltersResponse != null &&
					  ! getConversationFiltersResponse.hasError() &&
					  getConversationFiltersResponse.getReason().getCode() == 2
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onConversationFiltersListed(
							getConversationFiltersResponse.getData(),
							websiteID,
							listener,
							response.code() == 200
						);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onConversationFiltersError(new CrispAPIFilterReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					// Reading the error body consumes it. Both read and parse failures end as
					// reason 0.
					try
					{
						// Parse the raw error body
						final CrispAPIFiltersResponse getConversationFiltersResponse =
						  GsonUtils.get().fromJson(errorBody.string(), CrispAPIFiltersResponse.class);

						CrispStore.getInstance().onConversationFiltersError(
						  getConversationFiltersResponse != null ? getConversationFiltersResponse.getReason() : new CrispAPIFilterReason(0),
						  listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onConversationFiltersError(new CrispAPIFilterReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onConversationFiltersError(new CrispAPIFilterReason(0), listener);
				}
			}

			@Override
			public void onFailure(Call<CrispAPIFiltersResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onConversationFiltersError(new CrispAPIFilterReason(0), listener);
			}
		});
	}

	/**
	 * Count visitors
	 *
	 * @param context Application context
	 * @param websiteId WebsiteId
	 * @param listener Visitors Count listener
	 */
	public static void countVisitors(
	  final Context context,
	  final String websiteId,
	  final CrispStore.VisitorsCountListener listener
	)
	{
		// With no service, reason -3 is reported and nothing is enqueued.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onVisitorsCountError(new CrispAPIVisitorsCountReason(-3), listener);

			return;
		}

		crispAuthenticatedAPIService.countVisitors(websiteId).enqueue(new Callback<CrispAPIVisitorsCountResponse>()
		{
			@Override
			public void onResponse(
			  Call<CrispAPIVisitorsCountResponse> call,
			  Response<CrispAPIVisitorsCountResponse> response
			)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIVisitorsCountResponse countVisitorsResponse = response.body();

					// Counting succeeds only with reason code 19. A different code in a 2xx body
					// becomes reason 0.
					if(
					  countVisitorsResponse != null &&
					  ! countVisitorsResponse.hasError() &&
					  countVisitorsResponse.getReason().getCode() == 19
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onVisitorsCounted(countVisitorsResponse.getData(), listener);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onVisitorsCountError(new CrispAPIVisitorsCountReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					// The error body is read once. A null parse result, e.g. from an empty body,
					// maps to reason 0.
					try
					{
						// Parse the raw error body
						final CrispAPIVisitorsCountResponse countVisitorsResponse =
						  GsonUtils.get().fromJson(errorBody.string(), CrispAPIVisitorsCountResponse.class);

						CrispStore.getInstance().onVisitorsCountError(
						  countVisitorsResponse != null ? countVisitorsResponse.getReason() : new CrispAPIVisitorsCountReason(0),
						  listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onVisitorsCountError(new CrispAPIVisitorsCountReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onVisitorsCountError(new CrispAPIVisitorsCountReason(0), listener);
				}
			}

			@Override
			public void onFailure(Call<CrispAPIVisitorsCountResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onVisitorsCountError(new CrispAPIVisitorsCountReason(0), listener);
			}
		});
	}

	/**
	 * Get Visitors list
	 *
	 * @param context Application context
	 * @param websiteID WebsiteID
	 * @param number Request page number
	 * @param listener Visitors listener
	 */
	public static void visitors(
	  final Context context,
	  final String websiteID,
	  final int number,
	  final CrispStore.VisitorsListener listener
	)
	{
		// No request is made without a service. Reason -3 goes to the listener.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onVisitorsError(new CrispAPIVisitorsListReason(-3), listener);

			return;
		}

		crispAuthenticatedAPIService.visitors(websiteID, number).enqueue(new Callback<CrispAPIVisitorsListResponse>()
		{
			@Override
			public void onResponse(
			  Call<CrispAPIVisitorsListResponse> call,
			  Response<CrispAPIVisitorsListResponse> response
			)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIVisitorsListResponse visitorsListResponse = response.body();

					// Needs a non-null body, no error, and reason code 2.
					if(
					  visitorsListResponse != null &&
					  ! visitorsListResponse.hasError() &&
					  visitorsListResponse.getReason().getCode() == 2
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onVisitorsListed(
						  websiteID,
						  visitorsListResponse.getData(),
						  listener,
						  response.code() == 200
						);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onVisitorsError(new CrispAPIVisitorsListReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					// A readable, well-formed error body supplies its own reason. Otherwise reason
					// 0 is used.
					try
					{
						// Parse the raw error body
						final CrispAPIVisitorsListResponse visitorsListResponse =
						  GsonUtils.get().fromJson(errorBody.string(), CrispAPIVisitorsListResponse.class);

						CrispStore.getInstance().onVisitorsError(
						  visitorsListResponse != null ? visitorsListResponse.getReason() : new CrispAPIVisitorsListReason(0),
						  listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onVisitorsError(new CrispAPIVisitorsListReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onVisitorsError(new CrispAPIVisitorsListReason(0), listener);
				}
			}

			@Override
			public void onFailure(Call<CrispAPIVisitorsListResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onVisitorsError(new CrispAPIVisitorsListReason(0), listener);
			}
		});
	}

	/**
	 * Pinpoint visitors
	 *
	 * @param context Application context
	 * @param websiteId WebsiteId
	 * @param listener Visitors pinpoint listener
	 */
	public static void pinpointVisitors(
	  final Context context,
	  final String websiteId,
	  final CrispStore.VisitorsPinpointListener listener
	)
	{
		// All three center values are null here, so the full overload always pins every visitor.
		pinpointVisitors(context, websiteId, null, null, null, listener);
	}

	/**
	 * Pinpoint visitors
	 *
	 * @param context Application context
	 * @param websiteId WebsiteId
	 * @param centerLatitude Center latitude
	 * @param centerLongitude Center longitude
	 * @param centerRadius Center radius
	 * @param listener Visitors pinpoint listener
	 */
	public static void pinpointVisitors(
		final Context context,
		final String websiteId,
		final Float centerLatitude,
		final Float centerLongitude,
		final Float centerRadius,
		final CrispStore.VisitorsPinpointListener listener
	)
	{
		// Reason -3 is reported before any query parameters are built when no service is
		// available.
		final CrispAuthenticatedAPIService crispAuthenticatedAPIService = buildAuthenticatedService(context);

		if(crispAuthenticatedAPIService == null)
		{
			CrispStore.getInstance().onVisitorsPinpointError(new CrispAPIVisitorsMapPinpointReason(-3), listener);

			return;
		}

		// Pinpoint all visitors unless a full center area is given
		boolean allVisitors = true;

		final HashMap<String, String> queryParams = new HashMap<>();

		// The area filter is applied only if all three values are present. Giving only one or two
		// silently falls back to all visitors, and none of the parameters are sent.
		if(centerLatitude != null && centerLongitude != null && centerRadius != null)
		{
			allVisitors = false;

			// Float.toString gives a decimal string, e.g. 48.85f becomes "48.85". Very small or
			// very large values use exponent form, e.g. "1.0E-5".
			queryParams.put("center_latitude", centerLatitude.toString());
			queryParams.put("center_longitude", centerLongitude.toString());
			queryParams.put("center_radius", centerRadius.toString());
		}

		// The anonymous callback can only capture effectively final locals, and allVisitors is
		// reassigned above, so a final copy is taken.
		final boolean fAllVisitors = allVisitors;

		// An empty map sends no center parameters, which is how the all-visitors request is made.
		crispAuthenticatedAPIService.pinpointVisitors(websiteId, queryParams).enqueue(new Callback<CrispAPIVisitorsMapPinpointResponse>()
		{
			@Override
			public void onResponse(
			  Call<CrispAPIVisitorsMapPinpointResponse> call,
			  Response<CrispAPIVisitorsMapPinpointResponse> response
			)
			{
				if(response.isSuccessful())
				{
					// Got a success response
					final CrispAPIVisitorsMapPinpointResponse pinpointVisitorsResponse = response.body();

					// Pinpointing succeeds only with reason code 20.
					if(
					  pinpointVisitorsResponse != null &&
					  ! pinpointVisitorsResponse.hasError() &&
					  pinpointVisitorsResponse.getReason().getCode() == 20
					)
					{
						// A valid Response JSON string was reported: notify as a success
						CrispStore.getInstance().onVisitorsPinpointMapped(
						  pinpointVisitorsResponse.getData(),
						  fAllVisitors,
						  listener
						);

						return;
					}

					// An invalid Response JSON string was reported
					CrispStore.getInstance().onVisitorsPinpointError(new CrispAPIVisitorsMapPinpointReason(0), listener);

					return;
				}

				// Got an error response
				final ResponseBody errorBody = response.errorBody();

				if(errorBody != null)
				{
					// The error body is read and parsed once. A null result or a read or syntax
					// failure is reported as reason 0.
					try
					{
						// Parse the raw error body
						final CrispAPIVisitorsMapPinpointResponse pinpointVisitorsResponse =
						  GsonUtils.get().fromJson(errorBody.string(), CrispAPIVisitorsMapPinpointResponse.class);

						CrispStore.getInstance().onVisitorsPinpointError(
						  pinpointVisitorsResponse != null ? pinpointVisitorsResponse.getReason() : new CrispAPIVisitorsMapPinpointReason(0),
						  listener
						);
					}
					catch(IOException | JsonSyntaxException exception)
					{
						// An invalid Response JSON string was reported
						CrispStore.getInstance().onVisitorsPinpointError(new CrispAPIVisitorsMapPinpointReason(0), listener);
					}
				}
				else
				{
					// An invalid Response JSON string was reported
					CrispStore.getInstance().onVisitorsPinpointError(new CrispAPIVisitorsMapPinpointReason(0), listener);
				}
			}

			// Network and conversion failures are reported as reason 0, like every other method
			// here.
			@Override
			public void onFailure(Call<CrispAPIVisitorsMapPinpointResponse> call, Throwable throwable)
			{
				// Request failed: notify
				CrispStore.getInstance().onVisitorsPinpointError(new CrispAPIVisitorsMapPinpointReason(0), listener);
			}
		});
	}
}
