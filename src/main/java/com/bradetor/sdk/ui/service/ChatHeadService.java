/*
 * Runs a floating button over the host app and the menus it opens. onStartCommand inflates the
 * icon, hands it to a FloatingViewManager and wires tap, touch, drag, release and remove
 * callbacks. A tap opens a small menu dialog (mDialogKul) placed beside the icon; its items open a
 * full-screen tabbed dialog (dialogKul) with web lists or account settings, external links, or a
 * report dialog. CountDownTimers fade the icon after idle periods and shift it by an 18 dp margin
 * whose sign depends on which third of the screen it is in. The icon, point p, both dialogs, the
 * timers and the isShowing flag are shared by all these callbacks, and every dialog is built on
 * AppSDK.mActivity rather than the service context.
 */
package com.bradetor.sdk.ui.service;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.widget.IconTextView;
import com.bradetor.sdk.AppSDK;
import com.bradetor.sdk.R;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.bl.Enums.Menu;
import com.bradetor.sdk.bl.connection.CallBackDone;
import com.bradetor.sdk.bl.connection.ConnectionStrings;
import com.bradetor.sdk.bl.objects.BaseDataResponse;
import com.bradetor.sdk.bl.objects.ResultWithErrorResponese;
import com.bradetor.sdk.bl.objects.UserDefaults;
import com.bradetor.sdk.bl.queries.JsonAPIQueries;
import com.bradetor.sdk.bl.queries.QueriesConstants;
import com.bradetor.sdk.bl.utils.DataEncryption;
import com.bradetor.sdk.bl.utils.DateTimeUtils;
import com.bradetor.sdk.bl.utils.ViewAnimationUtils;
import com.bradetor.sdk.ui.activities.KullSDKActivity;
import com.bradetor.sdk.ui.views.NavigationBarDialog;
import com.bradetor.sdk.ui.views.floatingview.FloatingViewListener;
import com.bradetor.sdk.ui.views.floatingview.FloatingViewManager;
import com.bradetor.sdk.ui.views.floatingview.FloatingViewManager.OnCustomEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Service that owns the floating button and its dialogs; as the manager's FloatingViewListener it
 * is told through onFinishFloatingView when to stop itself.
 */
@SuppressLint("InflateParams")
public class ChatHeadService extends Service implements FloatingViewListener {
	private static final String TAG = "ChatHeadService";

	private static final int NOTIFICATION_ID = 9083150;
	/**
	 * Non-null while the button is on screen; onStartCommand uses it to avoid adding a second
	 * button, and removeFloatingViews sets it back to null.
	 */
	private FloatingViewManager mFloatingViewManager;
	/**
	 * Root of the button layout; its FrameLayout params (left margin, width, height) are rewritten
	 * by taps, touches and the fade timers to show the icon whole or shifted.
	 */
	RelativeLayout iconView;
	/**
	 * Read once in onStartCommand, so the fade timers split the screen by the width at start,
	 * while initiatePopup measures the display again on every call.
	 */
	DisplayMetrics metrics;
	/**
	 * Last measured on-screen position of the icon, overwritten by each tap and at the end of each
	 * fade animation.
	 */
	Point p;
	Context mAppContext;
	/**
	 * Small menu dialog beside the icon; initiatePopup creates a new instance every time the menu
	 * opens.
	 */
	Dialog mDialogKul;
	/**
	 * Assigned in onStartCommand, so onBind returns null to a client that binds before the service
	 * has been started.
	 */
	private IBinder mChatHeadServiceBinder;

	/**
	 * Builds the button only once per service instance; later starts reuse what exists.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Returns before any setup, so the existing view and its listeners are kept and nothing is
		// registered twice.
		if (mFloatingViewManager != null) {
			return START_STICKY;
		}
        // The FontAwesome module has to be registered before the IconTextViews in the menus can
        // draw their glyphs.
        Iconify.with(new FontAwesomeModule());

		// mAppContext holds the application context and serves toasts and resources; dialogs use
		// AppSDK.mActivity instead.
		mAppContext = getApplicationContext();
		// These metrics feed options.overMargin below and the one-third split in the fade timers.
		metrics = new DisplayMetrics();
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		// The binder keeps only a weak reference, so a client holding it does not keep a destroyed
		// service in memory.
		mChatHeadServiceBinder = new ChatHeadServiceBinder(this);

		// init views
		iconView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.widget_kul_menu, null, false);
		// Tap handler: spins the icon, closes an open menu, restores a shifted icon and opens the
		// menu unless the full-screen dialog is up; flipping isShowing at the end makes taps
		// alternate between opening and closing.
		iconView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rotateAnimation();
				if (mDialogKul != null) {
					if (mDialogKul.isShowing()) {
						mDialogKul.dismiss();
					} else {
						// The menu was closed some other way (drag, timer, outside tap) without
						// clearing the flag, so clear it here and let this tap reopen the menu.
						isShowing = false;
					}
				}
				// transperant
				FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) iconView.getLayoutParams();
				// A margin under 10 px covers the left shift set by the timers; for example at 480
				// dpi it is −18 × 3 = −54 px, so the icon goes back to a zero margin at 38 dp
				// square with the translucent background.
				if (params.leftMargin < 10) {
					params.leftMargin = -(int) convertDpToPixel(0, mAppContext);
					params.width = (int) convertDpToPixel(38, mAppContext);
					params.height = (int) convertDpToPixel(38, mAppContext);
					iconView.setLayoutParams(params);
					iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_rectangle_transf));
				}

				// While the full-screen dialog is showing, a tap only does the restoring above and
				// returns before isShowing is flipped.
				if (dialogKul != null && dialogKul.isShowing()) {
					return;
				}
				if (!isShowing) {
					int[] location = new int[2];
					iconView.getLocationOnScreen(location);

					p = new Point();
					p.x = location[0];
					p.y = location[1];

					// The round background marks the icon as active while its menu is open.
					iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button));

					if (p != null) {
						// Both branches rebuild the menu at the freshly measured location;
						// isShowing is still false when innitTimeToRefresh runs, so its fade-only
						// branch closes the menu again after 4 s.
						if (mDialogKul == null) {
							initiatePopup(iconView, p);
							innitTimeToRefresh(iconView);
						} else {
							p = new Point();
							p.x = location[0];
							p.y = location[1];
							initiatePopup(iconView, p);
							innitTimeToRefresh(iconView);
						}

					}
				}

				isShowing = !isShowing;
			}
		});

		// The manager gets the application context, and this service as the listener that receives
		// the finish event.
		mFloatingViewManager = new FloatingViewManager(getApplicationContext(), this);

		// Called when the manager reports the button was removed through the trash area; it shows
		// the hint dialog on how to get it back.
		mFloatingViewManager.setOnRemoveKul(new OnCustomEventListener() {

			@Override
			public void onEvent() {

				showDialogRemoveKulTouch();
			}
		});

		mFloatingViewManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
		mFloatingViewManager.setActionTrashIconImage(R.drawable.ic_trash_action);
		// The trash target must be enabled for the remove event above to be reachable by dragging.
		mFloatingViewManager.setTrashViewEnabled(true);
		final FloatingViewManager.Options options = new FloatingViewManager.Options();
		options.shape = 1.0f;
		// Multiplying 0 by the density gives an over-margin of 0 px on every screen.
		options.overMargin = (int) (0 * metrics.density);

		mFloatingViewManager.addViewToWindow(iconView, options);
		// A touch on an icon shifted left past −10 px puts it back at a zero margin and 38 dp
		// square before the user drags it.
		mFloatingViewManager.setOnTouchEvent(new OnCustomEventListener() {

			@Override
			public void onEvent() {
				// update the icon view
				android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) iconView.getLayoutParams();
				if (params.leftMargin < -10) {

					params.leftMargin = (int) convertDpToPixel(0, mAppContext);
					params.width = (int) convertDpToPixel(38, mAppContext);
					params.height = (int) convertDpToPixel(38, mAppContext);
					iconView.setLayoutParams(params);

					iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_rectangle_transf));
				}
			}

		});

		// Dragging closes the menu, since it was placed against the icon's old position.
		mFloatingViewManager.setOnDragEvent(new OnCustomEventListener() {

			@Override
			public void onEvent() {
				if (mDialogKul != null && mDialogKul.isShowing()) {
					mDialogKul.dismiss();
				}
			}
		});
		// Releasing the icon restarts the idle countdown, so it fades 4 s after the last drop.
		mFloatingViewManager.setOnRelease(new OnCustomEventListener() {

			@Override
			public void onEvent() {
				innitTimeToRefresh(iconView);
			}
		});
		// Starts the first countdown with isShowing false, so an untouched icon fades and shifts 4
		// s after launch.
		innitTimeToRefresh(iconView);

		// Only the first start reaches here; repeated starts return START_STICKY above.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Plays the spin animation from ViewAnimationUtils on the icon; the listener is empty and adds
	 * no behaviour.
	 */
	private void rotateAnimation() {
		AnimationListener rotationListener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		};
		ViewAnimationUtils.playAnimationRotationImage(iconView, rotationListener, mAppContext);
	}

	/**
	 * Scales by densityDpi / 160, the baseline density: 38 dp at 480 dpi is 38 × 3 = 114 px;
	 * callers cast to int, which truncates fractions.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * This method converts device specific pixels to density independent
	 * pixels.
	 * 
	 * @param px
	 *            A value in px (pixels) unit. Which we need to convert into db
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel: 114 px at 480 dpi gives 114 / 3 = 38 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	// PopUp

	private Dialog dialogKul = null;
	/**
	 * Whether the menu is considered open; it decides both what a tap does and which timer chain
	 * innitTimeToRefresh starts, and the collapse timer clears it.
	 */
	public boolean isShowing = false;

	/**
	 * Hint dialog shown after the button is removed; its checkbox stores a preference that stops
	 * the dialog from appearing again.
	 */
	private void showDialogRemoveKulTouch() {
		Dialog dialog = new Dialog(AppSDK.mActivity);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.popup_removekultouch);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialog.getWindow().setAttributes(layoutParams);
		WebView wv = (WebView) dialog.findViewById(R.id.webview);
		// Wraps the bundled hand.gif asset in a small HTML page so the WebView plays the animated
		// image centred at 180 × 140.
		String summary = "<html><head></head><body style=\" background-color:#8c000000\"><center><img   width=\"180\" height=\"140\" style=\" background-color:#8c000000\" src=\"file:///android_asset/hand.gif\"></center></body></html>";
		wv.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
		wv.setBackgroundColor(getResources().getColor(R.color.material_icon_color_a_trans));
		
		Button submitOK = (Button) dialog.findViewById(R.id.submitOK);
		final CheckBox cbxRenember = (CheckBox) dialog.findViewById(R.id.mLogin_cbxRenember);
		Button submitCancel = (Button) dialog.findViewById(R.id.submitCancel);
		// OK stores the "don't show again" choice when ticked and only closes the dialog.
		submitOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cbxRenember.isChecked()) {
					UserDefaults.setConfigKul_RemoveButton(true);
				}
				dialog.dismiss();
			}
		});
		// Cancel stores the same choice, closes the dialog and then calls
		// AppSDK.showKulTouch(null).
		submitCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cbxRenember.isChecked()) {
					UserDefaults.setConfigKul_RemoveButton(true);
				}
				dialog.dismiss();
				AppSDK.showKulTouch(null);
			}
		});

		// A never-set preference (null) and false both show the dialog; only a stored true
		// suppresses it.
		if (UserDefaults.getConfigKul_RemoveButton() != null) {
			if (!UserDefaults.getConfigKul_RemoveButton()) {
				dialog.show();
			}
		} else {
			dialog.show();
		}

	}

	// PopUp

	private void showDialogReport() {
		// Report dialog with an e-mail row and a call row fed from Constants.mConfig; a row does
		// nothing when the config or its field is missing.
		Dialog dialog = new Dialog(AppSDK.mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.popup_report);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialog.getWindow().setAttributes(layoutParams);
		dialog.show();
		RelativeLayout groupEmail = (RelativeLayout) dialog.findViewById(R.id.group_email);
		RelativeLayout groupCall = (RelativeLayout) dialog.findViewById(R.id.group_call);

		groupEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constants.mConfig != null && Constants.mConfig.r.EmailContact != null) {
					  // ACTION_SENDTO with a mailto URI limits the chooser to e-mail apps and
					  // prefills the recipient and subject.
					  Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:"+Constants.mConfig.r.EmailContact));
					  emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report");
					  emailIntent.putExtra(Intent.EXTRA_TEXT, "");
					  
					  // A service has no task of its own, so an activity started from it needs
					  // FLAG_ACTIVITY_NEW_TASK.
					  emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  // With no app able to handle the intent, startActivity throws
					  // ActivityNotFoundException; the catch turns that into a toast.
					  try{
					  startActivity(emailIntent);
					  }catch(Exception ex)
					  {
						  Toast.makeText(mAppContext, "Không tìm thấy hộp thư.", Toast.LENGTH_LONG).show();
					  }
					 
				}
			}
		});
		
		groupCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constants.mConfig != null && Constants.mConfig.r != null && Constants.mConfig.r.HotLine != null) {
					// ACTION_DIAL only opens the dialer with the number filled in; it does not
					// place the call, so no call permission is needed.
					Intent dialIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+Constants.mConfig.r.HotLine));
					  dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  
					  try{
						  startActivity(dialIntent);
						  }catch(Exception ex)
						  {
							  // The error toast repeats the hotline number so the user can dial it
							  // by hand.
							  Toast.makeText(mAppContext, "Lỗi gọi.Vui lòng gọi trực tiếp: " + Constants.mConfig.r.HotLine , Toast.LENGTH_LONG).show();
						  }
				}
			}
		});
	}

	/**
	 * Opens the URL in whatever app handles ACTION_VIEW for it, with NEW_TASK because the caller
	 * is the service.
	 */
	private void openLink(String url) {
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setData(Uri.parse(url));
		startActivity(mIntent);

	};

	/**
	 * First stage when the menu is open: after 4 s it closes the menu and starts the second stage.
	 */
	CountDownTimer timerCoutDownCollap;
	/**
	 * Fade stage: after 4 s it fades the icon and shifts it; kept in a field so a new chain can
	 * cancel it.
	 */
	CountDownTimer timerCoutDownTransfer;

	/**
	 * Restarts the idle chain after cancelling both timers, so only one chain runs: with isShowing
	 * true it waits 4 s, closes the menu, then waits 4 s more to fade (8 s in all); otherwise it
	 * runs only the 4 s fade stage.
	 */
	private void innitTimeToRefresh(final View iconView) {
		if (isShowing) {
			if (timerCoutDownCollap != null) {
				timerCoutDownCollap.cancel();
			}
			if (timerCoutDownTransfer != null) {
				timerCoutDownTransfer.cancel();
			}
			// Ticks are ignored; only onFinish, 4000 ms after start, does anything.
			timerCoutDownCollap = new CountDownTimer(4000, 1000) {

				/** Callback interval **/
				public void onTick(long millisUntilFinished) {
				}

				/** Do on finish **/
				public void onFinish() {
					// Clearing the flag lets the next tap open the menu instead of treating it as
					// open.
					isShowing = false;
					if (mDialogKul != null && mDialogKul.isShowing()) {
						mDialogKul.dismiss();
					}
					timerCoutDownTransfer = new CountDownTimer(4000, 1000) {

						/** Callback interval **/
						public void onTick(long millisUntilFinished) {
						}

						/** Do on finish **/
						public void onFinish() {
							mDialogKul.dismiss();

							// The listener is attached right after startAnimation, before any
							// frame has run, so onAnimationEnd still fires for this fade.
							Animation animationFadeOut = AnimationUtils.loadAnimation(mAppContext, R.anim.fade_out);
							iconView.startAnimation(animationFadeOut);

							animationFadeOut.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									int[] location = new int[2];
									iconView.getLocationOnScreen(location);
									p = new Point();
									p.x = location[0];
									p.y = location[1];

									// An icon in the left third gets a −18 dp margin, anywhere
									// else +18 dp; on a 1080 px wide screen the split is at 360
									// px, so an icon at x = 200 shifts left.
									if (p.x < metrics.widthPixels / 3) {
										FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) iconView.getLayoutParams();
										params.leftMargin = -(int) convertDpToPixel(18, mAppContext);
										iconView.setLayoutParams(params);
										iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_rectangle_transf));
									} else {
										FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) iconView.getLayoutParams();
										params.leftMargin = (int) convertDpToPixel(18, mAppContext);
										iconView.setLayoutParams(params);
										iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_rectangle_transf));
									}
								}
							});
						}
					}.start();

				}
			}.start();
		} else {

			if (timerCoutDownCollap != null) {
				timerCoutDownCollap.cancel();
			}
			if (timerCoutDownTransfer != null) {
				timerCoutDownTransfer.cancel();
			}
			// Fade-only stage, used when the menu is not meant to be open.
			timerCoutDownTransfer = new CountDownTimer(4000, 1000) {

				/** Callback interval **/
				public void onTick(long millisUntilFinished) {
				}

				/** Do on finish **/
				public void onFinish() {
					// Guarded because the menu may never have been created when this first runs
					// from onStartCommand.
					if (mDialogKul != null) {
						mDialogKul.dismiss();
					}

					Animation animationFadeOut = AnimationUtils.loadAnimation(mAppContext, R.anim.fade_out);
					iconView.startAnimation(animationFadeOut);

					animationFadeOut.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (mDialogKul != null) {
								mDialogKul.dismiss();
							}

							int[] location = new int[2];
							iconView.getLocationOnScreen(location);
							p = new Point();
							p.x = location[0];
							p.y = location[1];

							// Same one-third rule as in the chained stage above.
							if (p.x < metrics.widthPixels / 3) {
								FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) iconView.getLayoutParams();
								params.leftMargin = -(int) convertDpToPixel(18, mAppContext);
								iconView.setLayoutParams(params);
								iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_rectangle_transf));
							} else {
								FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) iconView.getLayoutParams();
								params.leftMargin = (int) convertDpToPixel(18, mAppContext);
								iconView.setLayoutParams(params);
								iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_rectangle_transf));
							}
							iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_rectangle_transf));
						}
					});
				}
			}.start();
		}

	}

	/**
	 * Builds and shows the menu beside the icon: in the left third the left-to-right layout sits
	 * 45 dp right of the icon's x, otherwise the mirrored layout sits 190 dp left of it, both
	 * raised 15 dp; at 480 dpi with the icon at x = 900 the menu x is 900 − 570 = 330 px.
	 */
	private void initiatePopup(View anchorView, Point p) {
		DisplayMetrics currentMetrics = new DisplayMetrics();
		android.view.WindowManager wm = (android.view.WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The display is measured again here so the side choice uses the current width.
		wm.getDefaultDisplay().getMetrics(currentMetrics);

		mDialogKul = new Dialog(AppSDK.mActivity);
		mDialogKul.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogKul.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialogKul.getWindow().setLayout(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		mDialogKul.setCancelable(true);

		if (p.x < currentMetrics.widthPixels / 3) {
			android.view.WindowManager.LayoutParams wmlp = mDialogKul.getWindow().getAttributes();
			// TOP|LEFT gravity makes x and y absolute offsets from the screen's top-left corner,
			// matching the coordinates from getLocationOnScreen.
			wmlp.gravity = Gravity.TOP | Gravity.LEFT;
			mDialogKul.setContentView(R.layout.popup_menu_awesome);
			wmlp.x = p.x + (int) convertDpToPixel(45, mAppContext);
			wmlp.y = p.y - (int) convertDpToPixel(15, mAppContext);
		} else {
			android.view.WindowManager.LayoutParams wmlp = mDialogKul.getWindow().getAttributes();
			wmlp.gravity = Gravity.TOP | Gravity.LEFT;
			mDialogKul.setContentView(R.layout.popup_menu_awesome_right_to_left);
			wmlp.x = p.x - (int) convertDpToPixel(190, mAppContext);
			wmlp.y = p.y - (int) convertDpToPixel(15, mAppContext);
		}

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Shared handler for all seven menu items: it closes the menu first, then routes by view
		// id to a tab, a link or the report dialog.
		OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mDialogKul != null && mDialogKul.isShowing()) {
					mDialogKul.dismiss();
				}
				if (view.getId() == R.id.info_game) {
					showDialogEvent(Menu.GAME);
				}
				if (view.getId() == R.id.info_event) {
					showDialogEvent(Menu.EVENT);
				}
				if (view.getId() == R.id.info_nap) {
					showDialogEvent(Menu.NAP);
				}
				if (view.getId() == R.id.info_setting) {
					showDialogEvent(Menu.SETTING);
				}
				if (view.getId() == R.id.info_group) {
					// Group and fanpage entries open their configured URLs outside the app, and
					// only when the config has them.
					if (Constants.mConfig != null && Constants.mConfig.r.FBGroup != null) {
						openLink(Constants.mConfig.r.FBGroup);
					}

				}
				if (view.getId() == R.id.icon_facebook) {
					if (Constants.mConfig != null && Constants.mConfig.r.FBFanpage != null) {
						openLink(Constants.mConfig.r.FBFanpage);
					}
				}
				if (view.getId() == R.id.info_report) {
					showDialogReport();
				}
			}
		};

		// Both menu layouts must contain all seven ids; a missing one makes findViewById return
		// null and the setOnClickListener call below throw.
		IconTextView info_setting = (IconTextView) mDialogKul.findViewById(R.id.info_setting);
		IconTextView info_nap = (IconTextView) mDialogKul.findViewById(R.id.info_nap);
		IconTextView info_game = (IconTextView) mDialogKul.findViewById(R.id.info_game);
		IconTextView info_event = (IconTextView) mDialogKul.findViewById(R.id.info_event);
		IconTextView info_report = (IconTextView) mDialogKul.findViewById(R.id.info_report);
		IconTextView info_group = (IconTextView) mDialogKul.findViewById(R.id.info_group);
		IconTextView icon_facebook = (IconTextView) mDialogKul.findViewById(R.id.icon_facebook);

		info_setting.setOnClickListener(onClickListener);
		info_nap.setOnClickListener(onClickListener);
		info_game.setOnClickListener(onClickListener);
		info_event.setOnClickListener(onClickListener);
		info_group.setOnClickListener(onClickListener);
		icon_facebook.setOnClickListener(onClickListener);
		info_report.setOnClickListener(onClickListener);

		mDialogKul.show();

	}

	/**
	 * Opens an account page in the browser with appkey, time and an HMAC-SHA256 sign over access
	 * token + app key + time appended with "&", so url must already carry a query (callers pass
	 * "?accesstoken=…"); any exception during signing or launching is caught and nothing else
	 * happens.
	 */
	private void showDialogUpdateAccount(String title, String url) {
		if (AppSDK.mActivity == null) {
			return;
		}
		if (AppSDK.mActivity.isFinishing()) {
			return;
		}

		try {
			String timeIsoStringTemp = DateTimeUtils.datetimeLogin(Calendar.getInstance());
			String mSign = DataEncryption.hmacDigest(Constants.getmUser().AccessToken + AppSDK.appKey + timeIsoStringTemp, AppSDK.KeyStringToHmacDigest, "HmacSHA256");

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "&appkey=" + AppSDK.appKey + "&time=" + timeIsoStringTemp + "&sign=" + mSign));
			AppSDK.mActivity.startActivity(i);
		} catch (Exception ex) {
		}
	}

	/**
	 * Replaces any open full-screen dialog with a new one on the host activity, set up for tab
	 * pos; it is not cancelable, so Back and outside taps leave it open and only its close button
	 * or logout dismiss it.
	 */
	public void showDialogEvent(int pos) {
		if (AppSDK.mActivity == null) {
			return;
		}
		if (AppSDK.mActivity.isFinishing()) {
			return;
		}

		if (dialogKul != null && dialogKul.isShowing()) {
			dialogKul.dismiss();
		}
		// setTabMenuInit reads many views through this field, so it has to be assigned before that
		// call.
		dialogKul = new Dialog(AppSDK.mActivity);

		dialogKul.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialogKul.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Transparent background without dimming keeps the app visible behind the dialog's own
		// layout.
		dialogKul.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogKul.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		dialogKul.setCancelable(false);
		dialogKul.setContentView(R.layout.popup_kul_show);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		setTabMenuInit(pos, dialogKul);

		dialogKul.getWindow().setAttributes(layoutParams);

		if (!dialogKul.isShowing()) {

			dialogKul.show();
		}
	}

	/**
	 * Sets up the full-screen dialog for one tab and calls itself again when another tab is
	 * tapped, so each switch re-binds every listener on the same dialog; some views come from
	 * mDialog and others from the dialogKul field, so it expects dialogKul as its argument.
	 */
	private void setTabMenuInit(int pos, final Dialog mDialog) {
		String titleHeaderText = "";
		// Titles exist only for 0 to 3; any other value leaves the header empty.
		switch (pos) {
		case 0:
			titleHeaderText = "GAME";
			break;
		case 1:
			titleHeaderText = "EVENT";
			break;
		case 2:
			titleHeaderText = "NẠP";
			break;
		case 3:
			titleHeaderText = "SETTING";
			break;

		default:
			break;
		}

		RelativeLayout subMenu = (RelativeLayout) mDialog.findViewById(R.id.eventSubMenu);
		// The sub-menu with home, back and next is shown only on the event tab.
		if (pos == Menu.EVENT) {

			subMenu.setVisibility(View.VISIBLE);
		} else {
			subMenu.setVisibility(View.GONE);
		}
		((NavigationBarDialog) mDialog.findViewById(R.id.navBarAddHive)).configMenuOnlyRightMenu(titleHeaderText, getString(R.string.awesomefont_close), new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mDialog != null) {
					mDialog.dismiss();
				}

			}
		});

		final RelativeLayout buttonGame = (RelativeLayout) mDialog.findViewById(R.id.mBottomMenu_Group_Game);
		final RelativeLayout buttonEvent = (RelativeLayout) mDialog.findViewById(R.id.mBottomMenu_Group_Event);
		final RelativeLayout buttonSetting = (RelativeLayout) mDialog.findViewById(R.id.mBottomMenu_Group_Setting);

		final LinearLayout group_Setting = (LinearLayout) dialogKul.findViewById(R.id.group_Setting);
		final LinearLayout webview_Group = (LinearLayout) dialogKul.findViewById(R.id.group_webview);

		final WebView webView = (WebView) dialogKul.findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Clearing cache and history on each tab switch keeps Back from returning to pages of the
		// previous tab.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearView();

		// Home reloads the event list with the app key; Back and Next move only when the web view
		// has history in that direction.
		View.OnClickListener onWVClickLinsnter = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (v.getId() == R.id.btnHome) {
					if (Constants.mConfig != null && !Constants.mConfig.r.URLListEvent.equals("")) {
						webView.loadUrl(Constants.mConfig.r.URLListEvent + "?appkey=" + AppSDK.appKey);
					}
				} else if (v.getId() == R.id.btnBack) {
					if (webView.canGoBack()) {
						webView.goBack();
					}
				} else if (v.getId() == R.id.btnNext) {
					if (webView.canGoForward()) {
						webView.goForward();
					}
				}
			}
		};
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearView();

		final IconTextView btnHome = (IconTextView) dialogKul.findViewById(R.id.btnHome);
		final IconTextView btnBack = (IconTextView) dialogKul.findViewById(R.id.btnBack);
		final IconTextView btnNext = (IconTextView) dialogKul.findViewById(R.id.btnNext);

		btnHome.setOnClickListener(onWVClickLinsnter);
		btnBack.setOnClickListener(onWVClickLinsnter);
		btnNext.setOnClickListener(onWVClickLinsnter);

		// Setting shows the account panel; the other tabs show the web view and load their list as
		// list URL + "?appkey=" + key, with the game list skipped when its URL is empty.
		if (pos == Menu.SETTING) {
			webview_Group.setVisibility(View.GONE);
			group_Setting.setVisibility(View.VISIBLE);
		} else {
			webview_Group.setVisibility(View.GONE);
			webview_Group.setVisibility(View.VISIBLE);

			group_Setting.setVisibility(View.GONE);

			if (Constants.mConfig != null) {

				if (pos == Menu.GAME) {
					if (!Constants.mConfig.r.URLListGame.equals("")) {
						webView.loadUrl(Constants.mConfig.r.URLListGame + "?appkey=" + AppSDK.appKey);
					}

				} else if (pos == Menu.EVENT) {
					webView.loadUrl(Constants.mConfig.r.URLListEvent + "?appkey=" + AppSDK.appKey);
				}

			}

			// progress bar when loading webView

			final ProgressBar progressBar = (ProgressBar) dialogKul.findViewById(R.id.progessLoading);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String urlTemp) {

					// Clearing history on each intercepted link means only history built after
					// this point counts for Back and Next.
					view.clearHistory();

					// list pages stay in the web view, other links open in the browser, signed when they point to the list pages' server
					if ((pos == Menu.GAME || pos == Menu.EVENT)) {
						if (urlTemp != null && (urlTemp.equals(Constants.mConfig.r.URLListGame) || urlTemp.equals(Constants.mConfig.r.URLListEvent))) {
							view.loadUrl(urlTemp);
							return true;
						} else if (!isSameServer(urlTemp, Constants.mConfig.r.URLListGame) && !isSameServer(urlTemp, Constants.mConfig.r.URLListEvent)) {
							Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTemp));
							AppSDK.mActivity.startActivity(myIntent);
							return true;
						} else {
							// Same-host links open in the browser with accesstoken, appkey, time
							// and sign added after "?" (after "&" when the link has a query). The
							// sign is HMAC-SHA256 over access token + app key + time.
							String timeIsoStringTemp = DateTimeUtils.datetimeLogin(Calendar.getInstance());
							String mSign = DataEncryption.hmacDigest(Constants.getmUser().AccessToken + AppSDK.appKey + timeIsoStringTemp, AppSDK.KeyStringToHmacDigest, "HmacSHA256");

							String urlRedirect = urlTemp + (urlTemp.contains("?") ? "&" : "?") + "accesstoken=" + Constants.getmUser().AccessToken + "&appkey=" + AppSDK.appKey + "&time=" + timeIsoStringTemp + "&sign="
									+ mSign;
							Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlRedirect));
							AppSDK.mActivity.startActivity(myIntent);
							return true;
						}
					} else {
						// On tabs other than game and event every link stays inside the web view.
						view.loadUrl(urlTemp);
						return true;
					}
				}

				// The spinner replaces the web view while a page loads, and onPageFinished swaps
				// them back.
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					progressBar.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				};

				public void onPageFinished(WebView view, String url) {
					view.clearCache(true);

					progressBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);

					// On the event tab the back and next icons turn white when that direction is
					// available and dim otherwise.
					if (pos == Menu.EVENT) {
						if (webView.canGoBack()) {
							btnBack.setTextColor(getResources().getColor(R.color.white));
						} else {
							btnBack.setTextColor(getResources().getColor(R.color.bottom_icon_color));
						}
						if (webView.canGoForward()) {
							btnNext.setTextColor(getResources().getColor(R.color.white));
						} else {
							btnNext.setTextColor(getResources().getColor(R.color.bottom_icon_color));
						}
					}
				};
			});

		}

		final IconTextView mIconGame = (IconTextView) dialogKul.findViewById(R.id.mBottomMenu_Game);
		final IconTextView mIconEvent = (IconTextView) dialogKul.findViewById(R.id.mBottomMenu_Event);
		final IconTextView mIconSetting = (IconTextView) dialogKul.findViewById(R.id.mBottomMenu_Setting);

		setHighlightTab(pos, buttonGame, buttonEvent, buttonSetting, mIconGame, mIconEvent, mIconSetting);
		// tab menu listener
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (view.getId() == R.id.mBottomMenu_Group_Game || view.getId() == R.id.mBottomMenu_Game) {
					setTabMenuInit(Menu.GAME, dialogKul);

				} else if (view.getId() == R.id.mBottomMenu_Group_Event || view.getId() == R.id.mBottomMenu_Event) {
					setTabMenuInit(Menu.EVENT, dialogKul);

				} else if (view.getId() == R.id.mBottomMenu_Group_Setting || view.getId() == R.id.mBottomMenu_Setting) {
					setTabMenuInit(Menu.SETTING, dialogKul);

				}

			}
		};

		buttonGame.setOnClickListener(listener);
		buttonEvent.setOnClickListener(listener);
		buttonSetting.setOnClickListener(listener);

		mIconEvent.setOnClickListener(listener);
		mIconGame.setOnClickListener(listener);
		mIconSetting.setOnClickListener(listener);

		View.OnClickListener mOnSettingClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no signed-in user every settings action is ignored; after logout this
				// covers all later taps.
				if (Constants.getmUser() == null) {
					return;
				}

				if (v.getId() == R.id.setting_UpdatePass) {

					showDialogUpdateAccount(getString(R.string.setting_changepass), Constants.mConfig.r.URLUserChangePassword + "?accesstoken=" + Constants.getmUser().AccessToken);
				} else if (v.getId() == R.id.setting_UpdateAccount) {

					showDialogUpdateAccount(getString(R.string.setting_update), Constants.mConfig.r.URLUserUpdateInfo + "?accesstoken=" + Constants.getmUser().AccessToken);
				} else if (v.getId() == R.id.setting_Setting) {
					showDialogUpdateAccount(getString(R.string.setting_update), Constants.mConfig.r.URLUserSetup + "?accesstoken=" + Constants.getmUser().AccessToken);

				} else if (v.getId() == R.id.setting_Logout) {
					// The dialog is closed before logging out because logout clears the user that
					// its pages depend on.
					dialogKul.dismiss();
					logout();
				}
			}
		};

		// *** setOnClickListener to listen where is user press button menu *** //
		RelativeLayout mSetting_Logout = (RelativeLayout) dialogKul.findViewById(R.id.setting_Logout);// logout
		RelativeLayout mSetting_LnrUpdateAcc = (RelativeLayout) dialogKul.findViewById(R.id.setting_UpdateAccount);// update user
		RelativeLayout mSetting_Setting = (RelativeLayout) dialogKul.findViewById(R.id.setting_Setting);// setting
		RelativeLayout mSetting_LnrUpdatePass = (RelativeLayout) dialogKul.findViewById(R.id.setting_UpdatePass);// update pass

		mSetting_Logout.setOnClickListener(mOnSettingClickListener);
		mSetting_LnrUpdateAcc.setOnClickListener(mOnSettingClickListener);
		mSetting_LnrUpdatePass.setOnClickListener(mOnSettingClickListener);
		mSetting_Setting.setOnClickListener(mOnSettingClickListener);
	}

	/**
	 * Sends a signed logout request and clears the cached user and wallet at once, before any
	 * response; the callback later forwards the raw result to AppSDK.callBackLogout and, when e is
	 * 0, clears the stored token and shows a success toast.
	 */
	private void logout() {
		if (Constants.getmUser() == null) {
			return;
		}
		CallBackDone mCallBackOfAllquery = new CallBackDone(mAppContext);
		mCallBackOfAllquery.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
			@Override
			public void setMyTaskComplete(JSONObject result) {

				if (AppSDK.callBackLogout != null) {
					AppSDK.callBackLogout.callBackFinishWithResult(result);

				}
				// A null result skips both toasts; the external callback above has already
				// received it.
				if (result != null) {
					Gson mGson = new Gson();
					BaseDataResponse obj = mGson.fromJson(result.toString(), BaseDataResponse.class);
					if (obj.e == 0) {
						UserDefaults.setToken("");
						Toast.makeText(mAppContext, mAppContext.getResources().getString(R.string.logout_success), Toast.LENGTH_LONG).show();
					} else {
						// On a non-zero e the body is read again as an error response and its r
						// text is shown.
						ResultWithErrorResponese objResponese = mGson.fromJson(result.toString(), ResultWithErrorResponese.class);
						Toast.makeText(mAppContext, objResponese.r, Toast.LENGTH_LONG).show();
					}
				}

			}
		});

		List<Object> listQuery = new ArrayList<Object>();
		List<NameValuePair> _params = new ArrayList<NameValuePair>();
		_params.add(new BasicNameValuePair(QueriesConstants.KUL_XU.AccessToken, Constants.getmUser().AccessToken));
		_params.add(new BasicNameValuePair(QueriesConstants.KUL_XU.AppKey, AppSDK.appKey));

		Calendar calForLogin = Calendar.getInstance();
		String timeIsoString = DateTimeUtils.datetimeLogin(calForLogin);
		_params.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Time, timeIsoString));

		// This sign covers access token + time only, unlike the link signing, which also includes
		// the app key.
		String mSign = DataEncryption.hmacDigest(Constants.getmUser().AccessToken + DateTimeUtils.datetimeLogin(calForLogin), AppSDK.KeyStringToHmacDigest, "HmacSHA256");

		_params.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Sign, mSign));
		listQuery.add(_params);

		JsonAPIQueries mLogoutQuery = new JsonAPIQueries();

		if (Constants.mConfig != null) {
			// login is called with the logout URL from the loaded config, or with the one from
			// ConnectionStrings when no config exists.
			mLogoutQuery.login(Constants.mConfig.r.URLLogoutToken, listQuery, mCallBackOfAllquery);
		} else {
			mLogoutQuery.login(ConnectionStrings.API_LogoutByAccesstoken(mAppContext), listQuery, mCallBackOfAllquery);
		}

		// Runs right after the request is queued, so the user is gone even if the server call
		// later fails.
		Constants.setmUser(null);
		Constants.setmWalletInfo(null);

	}

	private static boolean isSameServer(String url, String reference) {
		if (url == null || reference == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(reference);
		return target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost()) && target.getScheme() != null
				&& target.getScheme().equalsIgnoreCase(base.getScheme());
	}

	/**
	 * The selected tab gets the border colour background and a blue icon, the other two the icon
	 * colour and white; a pos outside the three tabs changes nothing.
	 */
	private void setHighlightTab(int pos, RelativeLayout buttonGame, RelativeLayout buttonEvent, RelativeLayout buttonSetting, IconTextView mIconGame, IconTextView mIconEvent,
			IconTextView mIconSetting) {
		if (pos == Menu.GAME) {
			buttonGame.setBackgroundColor(getResources().getColor(R.color.material_boder_main));
			buttonEvent.setBackgroundColor(getResources().getColor(R.color.material_icon_color));
			buttonSetting.setBackgroundColor(getResources().getColor(R.color.material_icon_color));

			mIconGame.setTextColor(getResources().getColor(R.color.blue));
			mIconEvent.setTextColor(getResources().getColor(R.color.white));
			mIconSetting.setTextColor(getResources().getColor(R.color.white));

		} else if (pos == Menu.EVENT) {
			buttonGame.setBackgroundColor(getResources().getColor(R.color.material_icon_color));
			buttonEvent.setBackgroundColor(getResources().getColor(R.color.material_boder_main));
			buttonSetting.setBackgroundColor(getResources().getColor(R.color.material_icon_color));

			mIconGame.setTextColor(getResources().getColor(R.color.white));
			mIconEvent.setTextColor(getResources().getColor(R.color.blue));
			mIconSetting.setTextColor(getResources().getColor(R.color.white));

		} else if (pos == Menu.SETTING) {
			buttonGame.setBackgroundColor(getResources().getColor(R.color.material_icon_color));
			buttonEvent.setBackgroundColor(getResources().getColor(R.color.material_icon_color));
			buttonSetting.setBackgroundColor(getResources().getColor(R.color.material_boder_main));

			mIconGame.setTextColor(getResources().getColor(R.color.white));
			mIconEvent.setTextColor(getResources().getColor(R.color.white));
			mIconSetting.setTextColor(getResources().getColor(R.color.blue));

		}
	}

	@Override
	public void onDestroy() {
		// The button is taken off the window before the service finishes, so no overlay remains
		// after it stops.
		removeFloatingViews();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null until onStartCommand has run; see mChatHeadServiceBinder.
		return mChatHeadServiceBinder;
	}

	// Destroy bubble
	@Override
	public void onFinishFloatingView() {
		// Stopping here leads to onDestroy, which removes the views.
		stopSelf();
	}

	/**
	 * Clearing the field after removal makes a second call do nothing.
	 */
	private void removeFloatingViews() {
		if (mFloatingViewManager != null) {
			mFloatingViewManager.removeAllViewToWindow();
			mFloatingViewManager = null;
		}
	}

	/**
	 * Ongoing minimum-priority service notification whose tap opens KullSDKActivity;
	 * FLAG_UPDATE_CURRENT reuses any matching pending intent with the new extras.
	 */
	private Notification createNotification() {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setOngoing(true);
		notificationBuilder.setPriority(Notification.PRIORITY_MIN);
		notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
		notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, KullSDKActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
		return notificationBuilder.build();
	}

	/**
	 * Binder returned to bound clients; getService returns null once the service has been
	 * collected.
	 */
	public static class ChatHeadServiceBinder extends Binder {
		private final WeakReference<ChatHeadService> mService;

		ChatHeadServiceBinder(final ChatHeadService pService) {
			mService = new WeakReference<ChatHeadService>(pService);
		}

		public ChatHeadService getService() {
			return mService.get();
		}
	}

}
