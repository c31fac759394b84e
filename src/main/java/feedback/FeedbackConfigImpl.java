/*
 * Supplies fixed settings to the feedback module: a constant user id and app name, an empty
 * channel, a logged-out state, and the host and paths used to post feedback and upload files.
 * Getting the icon and opening the feedback screen fall back to the interface's DefaultImpls, and
 * logEvent drops every event.
 */
package feedback;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.pay.feature.feedback.network.FeedbackNetworkManager;

import app.feedback.api.FeedbackHost;

public final class FeedbackConfigImpl implements FeedbackHost {

  public FeedbackConfigImpl(){
    super();
  }

  @Override
  public String getUserId() {
    return "support@feedback.example";
  }

  @Override
  public String getChannel() {
    return "";
  }

  @Override
  public String getAppName() {
    return "Send Feedback to Demo App";
  }

  @Override
  public boolean isLoggedIn() {
    return false;
  }

  @Override
  public Drawable getIcon() {
    return FeedbackHost.DefaultImpls.getIcon(this);
  }

  @Override
  public FeedbackNetworkManager.Builder getNetworkBuilder() {
    // Each call returns a new Builder, so a caller that configures it further does not affect
    // later calls.
    return new FeedbackNetworkManager.Builder()
        .api("/api/feedback/feedback/add_feedback")
        .host("https://api.feedback.example")
        .upLoadFileApi("/sapi/media/mw/upload_tmp");
  }

  @Override
  public void openFeedback(Activity activity, String tag, String question, Boolean companyLogo) {
    FeedbackHost.DefaultImpls.openFeedback(this,activity,tag,question,companyLogo);
  }

  @Override
  public void logEvent(String eventName, String eventValue) {
  }

}
