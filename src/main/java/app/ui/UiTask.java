/*
 * Each role casts owner and data to the types that role expects, checks that the screen is still
 * usable, and then updates its views or shared update state. The leaderboard roles compare param
 * with the activity's requestCount, so only the newest request's result or error reaches the
 * screen. Both update-check roles first clear UpdateManager.checkRunning, then store or clear
 * UpdateManager.latestRelease. The urge role restarts the activity's poller so that countdowns
 * show the new deadline.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.profileinstaller.ProfileInstaller;

import com.garletra.khb.IntentCustomersActivity;
import com.garletra.khb.LeaderboardActivity;
import com.garletra.khb.R;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.api.AppReleaseInfo;
import app.api.IntentCustomer;
import app.api.Leaderboard;
import app.api.LeaderboardCall;
import app.api.LeaderboardIncome;
import app.api.LeaderboardIntention;
import app.api.StateFailureException;
import app.api.UpdateManager;
import app.support.HashUtils;
import app.result.ResultHelper;
import app.result.Failure;
import kotlin.collections.CollectionsKt;

// Main-thread work for several screens; the role picks which one runs.
public final class UiTask implements Runnable {
   /**
    * owner holds the screen for roles 0 to 5 and a DiagnosticsCallback for any other role;
    * param and data change meaning with the role.
    */
   public final Object owner;
   /**
    * param is the returned seconds for role 0, the request sequence for roles 1 and 2, the unread
    * count for role 3, the current version code for roles 4 and 5, and a forwarded int otherwise.
    */
   public final int param;
   /**
    * data is the customer, the leaderboard, the error, the toolbar, a result object or the
    * release, depending on role. For other roles it is forwarded unchanged.
    */
   public final Object data;
   public final int role;

   /**
    * Both constructors set the same four fields, taking the arguments in different orders; the
    * second one only accepts an Activity as owner.
    */
   public UiTask(int param, int role, Object owner, Object data) {
      this.role = role;
      this.owner = owner;
      this.param = param;
      this.data = data;
   }

   /**
    * Both constructors take two ints, so swapping param and role still compiles and silently runs
    * a different role.
    */
   public UiTask(Activity owner, Object data, int param, int role) {
      this.role = role;
      this.owner = owner;
      this.data = data;
      this.param = param;
   }

   /**
    * Role 0 handles an urge result, role 1 a loaded leaderboard and role 2 a failed one. Role 3
    * builds the toolbar buttons, roles 4 and 5 handle an update check, and any other role forwards
    * its values to owner.onResultReceived.
    */
   public void run() {
      // The casts below throw ClassCastException when owner or data does not match the type the
      // role expects.
      switch (this.role) {
         case 0: {
            IntentCustomersActivity activity = (IntentCustomersActivity) this.owner;
            IntentCustomer customer = (IntentCustomer) this.data;
            int seconds = this.param;
            // The set of customer ids whose urge request is still pending.
            Set pendingUrges = activity.followingUpStatuses;
            IntentCustomersPoller ticker = activity.urgeTicker;
            Handler handler = activity.uiHandler;
            String customerId = customer.customerId;
            // The customer is dropped from pendingUrges even when the activity is destroyed, so a
            // finished request is no longer pending.
            pendingUrges.remove(customerId);
            if (!activity.isDestroyed()) {
               activity.recordUrgeDeadline(seconds, customerId);
               activity.showToast("\u5df2\u50ac\u4fc3\u8ddf\u8fdb");
               activity.refreshUrgeButtons();
               // Removing queued ticker posts before posting leaves a single pending run.
               handler.removeCallbacks(ticker);
               handler.post(ticker);
            }
            return;
         }
         case 1: {
            LeaderboardActivity activity = (LeaderboardActivity) this.owner;
            int requestSeq = this.param;
            Leaderboard board = (Leaderboard) this.data;
            // Ignore results of an outdated request.
            if (!activity.isDestroyed() && requestSeq == activity.requestCount) {
               ViewGroup boardList = (LinearLayout) activity.findViewById(R.id.boardList);
               // Old sections are removed first, so repeated loads do not stack copies.
               boardList.removeAllViews();
               List<LeaderboardCall> calls = (List<LeaderboardCall>) board.calls;
               // collectionSizeOrDefault presizes to the list's size, or to 10 for a
               // non-Collection.
               ArrayList<View> callRows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(calls, 10));
               for (LeaderboardCall call : calls) {
                  String name = LeaderboardActivity.formatName(call.name, null);
                  // The count is followed by a fixed unit suffix.
                  String value = call.count + " \u901a";
                  callRows.add(activity.buildRow(String.valueOf(call.rank), name, value));
               }
               // Sections are added in a fixed order: calls, then intention rate, then income.
               boardList.addView(activity.buildSection("\u6b63\u5e38\u901a\u8bdd\u91cf", callRows));
               List<LeaderboardIntention> intentions = (List<LeaderboardIntention>) board.intention;
               ArrayList<View> intentionRows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(intentions, 10));
               for (LeaderboardIntention intention : intentions) {
                  String name = LeaderboardActivity.formatName(intention.name, null);
                  // Example: rate 12.345 shows as "12.3%". String.format uses the default locale,
                  // so the decimal separator can differ.
                  String value = String.format("%.1f%%", intention.rate);
                  intentionRows.add(activity.buildRow(String.valueOf(intention.rank), name, value));
               }
               boardList.addView(activity.buildSection("\u610f\u5411\u7387", intentionRows));
               List<LeaderboardIncome> incomes = (List<LeaderboardIncome>) board.income;
               ArrayList<View> incomeRows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(incomes, 10));
               for (LeaderboardIncome income : incomes) {
                  String name = LeaderboardActivity.formatName(income.name, null);
                  // Example: cents 123456 gives 1234.56 after the currency prefix.
                  String value = String.format("\u00a5%.2f", income.cents / 100.0);
                  incomeRows.add(activity.buildRow(String.valueOf(income.rank), name, value));
               }
               boardList.addView(activity.buildSection("\u603b\u6536\u5165", incomeRows));
            }
            return;
         }
         case 2: {
            LeaderboardActivity activity = (LeaderboardActivity) this.owner;
            int requestSeq = this.param;
            Throwable error = (Throwable) this.data;
            // The same staleness check as role 1, so an error from an outdated request is dropped.
            if (!activity.isDestroyed() && requestSeq == activity.requestCount) {
               // StateFailureException errors and finishing screens get no toast.
               if (!(error instanceof StateFailureException) && !activity.isFinishing()) {
                  String message = error.getMessage();
                  String text = message == null ? "\u8bf7\u6c42\u5931\u8d25" : message;
                  Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
               }
               // The empty text replaces the list only when it has no rows, so a board already
               // shown stays after a failed refresh.
               if (((LinearLayout) activity.findViewById(R.id.boardList)).getChildCount() == 0) {
                  String message = error.getMessage();
                  String text = message == null ? "\u52a0\u8f7d\u5931\u8d25" : message;
                  ViewGroup boardList = (LinearLayout) activity.findViewById(R.id.boardList);
                  boardList.removeAllViews();
                  TextView emptyView = new TextView(activity);
                  emptyView.setText(text);
                  emptyView.setTextColor(activity.getColor(R.color.text_secondary));
                  emptyView.setTextSize(14.0F);
                  emptyView.setGravity(Gravity.CENTER);
                  // setPadding takes raw pixels, so this padding does not scale with density.
                  emptyView.setPadding(8, 64, 8, 8);
                  boardList.addView(emptyView);
               }
            }
            return;
         }
         case 3: {
            Activity activity = (Activity) this.owner;
            MaterialToolbar toolbar = (MaterialToolbar) this.data;
            int unreadCount = this.param;
            if (!activity.isDestroyed()) {
               // Without a notices menu item, nothing is built and the toolbar is left as it is.
               MenuItem noticesItem = toolbar.getMenu().findItem(R.id.action_notices);
               if (noticesItem != null) {
                  MenuItem leaderboardItem = toolbar.getMenu().findItem(R.id.action_leaderboard);
                  if (leaderboardItem != null) {
                     // The leaderboard item is hidden because a leaderboard button is added beside
                     // the notices icon in the action view.
                     leaderboardItem.setVisible(false);
                  }
                  float density = activity.getResources().getDisplayMetrics().density;
                  // Sizes are in dp times density and truncated: at density 2.0 the button is 72px
                  // and the icon 44px; at 1.5 they are 54 and 33.
                  int buttonSize = (int) (36 * density);
                  int iconSize = (int) (22 * density);
                  LinearLayout actions = new LinearLayout(activity);
                  actions.setOrientation(LinearLayout.HORIZONTAL);
                  actions.setGravity(Gravity.CENTER_VERTICAL);
                  actions.setPadding(0, 0, (int) (6 * density), 0);
                  FrameLayout noticesButton = new FrameLayout(activity);
                  noticesButton.setContentDescription("\u7cfb\u7edf\u901a\u77e5");
                  ImageView noticesIcon = new ImageView(activity);
                  noticesIcon.setImageResource(R.drawable.ic_notification);
                  noticesIcon.setColorFilter(activity.getColor(R.color.text_primary));
                  noticesButton.addView(noticesIcon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
                  // Unread badge in the top end corner of the notices icon.
                  if (unreadCount > 0) {
                     int badgeSize = (int) (16 * density);
                     TextView badge = new TextView(activity);
                     // Example: 7 shows "7"; 100 or more shows "99+".
                     badge.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
                     badge.setTextColor(Color.WHITE);
                     badge.setTextSize(9.0F);
                     badge.setTypeface(badge.getTypeface(), Typeface.BOLD);
                     badge.setGravity(Gravity.CENTER);
                     badge.setIncludeFontPadding(false);
                     badge.setMinWidth(badgeSize);
                     int badgePadding = (int) (3 * density);
                     badge.setPadding(badgePadding, 0, badgePadding, 0);
                     GradientDrawable background = new GradientDrawable();
                     background.setShape(GradientDrawable.RECTANGLE);
                     // The corner radius is half the badge height, and the minimum width equals
                     // that height, so one digit draws a circle and longer text a pill.
                     background.setCornerRadius(badgeSize / 2.0F);
                     background.setColor(activity.getColor(R.color.danger));
                     badge.setBackground(background);
                     FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, badgeSize, Gravity.TOP | Gravity.END
                     );
                     badgeParams.topMargin = (int) (2 * density);
                     badgeParams.setMarginEnd((int) (1 * density));
                     noticesButton.addView(badge, badgeParams);
                  }
                  // Roles 0 and 1 of NavClickListener tell the notices button and the
                  // leaderboard button apart.
                  noticesButton.setOnClickListener(new NavClickListener(activity, 0));
                  FrameLayout leaderboardButton = new FrameLayout(activity);
                  leaderboardButton.setContentDescription("\u6392\u884c\u699c");
                  ImageView medalIcon = new ImageView(activity);
                  medalIcon.setImageResource(R.drawable.ic_medal);
                  medalIcon.setColorFilter(activity.getColor(R.color.text_primary));
                  leaderboardButton.addView(medalIcon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
                  leaderboardButton.setOnClickListener(new NavClickListener(activity, 1));
                  // The row holds the notices button first, then the leaderboard button with a 2dp
                  // start margin.
                  actions.addView(noticesButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));
                  ViewGroup.MarginLayoutParams leaderboardParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
                  leaderboardParams.setMarginStart((int) (2 * density));
                  actions.addView(leaderboardButton, leaderboardParams);
                  // The row becomes the notices item's action view, so it is drawn in place of
                  // that item's icon.
                  noticesItem.setActionView(actions);
               }
            }
            return;
         }
         case 4: {
            Activity activity = (Activity) this.owner;
            Object result = this.data;
            int currentVersion = this.param;
            // checkRunning is cleared before the finishing check, so another check can start even
            // if this screen is closing.
            UpdateManager.checkRunning.set(false);
            if (!activity.isFinishing()) {
               // Any result that is not a Failure is treated as an AppReleaseInfo.
               if (!(result instanceof Failure)) {
                  AppReleaseInfo release = (AppReleaseInfo) result;
                  // Example: release 12 against current 11 opens the update dialog; 11 against 11
                  // counts as up to date.
                  if (release.versionCode > currentVersion) {
                     UpdateManager.latestRelease = release;
                     UpdateManager.showUpdateDialog(activity, release);
                  } else {
                     // Clearing latestRelease means no stale newer release stays stored after an
                     // up-to-date answer.
                     UpdateManager.latestRelease = null;
                     UpdateManager.markUpToDate(activity, currentVersion);
                     AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                     builder.setTitle("\u5df2\u662f\u6700\u65b0\u7248\u672c");
                     String message = HashUtils.concat("\u5f53\u524d\u7248\u672c ", UpdateManager.currentVersionName(activity),
                        "\uff0c\u6682\u65e0\u53ef\u7528\u66f4\u65b0\u3002");
                     builder.setMessage(message);
                     builder.setPositiveButton("\u77e5\u9053\u4e86", null);
                     builder.show();
                  }
               }
               // A non-null Throwable from ResultHelper.exceptionOrNull shows the failure dialog. Its message is used,
               // or fallback text when the message is null.
               Throwable error = ResultHelper.exceptionOrNull(result);
               if (error != null) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                  builder.setTitle("\u68c0\u67e5\u66f4\u65b0\u5931\u8d25");
                  String errorMessage = error.getMessage();
                  String message = errorMessage == null ? "\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5" : errorMessage;
                  builder.setMessage(message);
                  builder.setPositiveButton("\u77e5\u9053\u4e86", null);
                  builder.show();
               }
            }
            return;
         }
         case 5: {
            Activity activity = (Activity) this.owner;
            AppReleaseInfo release = (AppReleaseInfo) this.data;
            int currentVersion = this.param;
            UpdateManager.checkRunning.set(false);
            // Unlike role 4, a null release does nothing and an up-to-date answer shows no dialog.
            // Only a newer release opens the update dialog.
            if (!activity.isFinishing() && release != null) {
               if (release.versionCode <= currentVersion) {
                  UpdateManager.latestRelease = null;
                  UpdateManager.markUpToDate(activity, currentVersion);
               } else {
                  UpdateManager.latestRelease = release;
                  UpdateManager.showUpdateDialog(activity, release);
               }
            }
            return;
         }
         default: {
            ProfileInstaller.DiagnosticsCallback callback = (ProfileInstaller.DiagnosticsCallback) this.owner;
            // param and data are passed on unchanged as the result code and payload.
            callback.onResultReceived(this.param, this.data);
            return;
         }
      }
   }
}
