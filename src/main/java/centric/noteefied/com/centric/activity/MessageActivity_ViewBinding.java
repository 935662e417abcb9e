/*
 * Connects the nine view fields of a MessageActivity to views found by id under a source view, and
 * clears them again on unbind. The one-argument constructor takes the window's decor view as the
 * source and passes it to the two-argument one. Each lookup throws when the id is missing or the
 * view has another type, so the layout must contain all nine views. unbind clears the stored
 * target first, which makes any second call throw.
 */
package centric.noteefied.com.centric.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import centric.noteefied.com.centric.R;

import com.wang.avi.AVLoadingIndicatorView;

public class MessageActivity_ViewBinding implements Unbinder {
  private MessageActivity target;

  @UiThread
  public MessageActivity_ViewBinding(MessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageActivity_ViewBinding(MessageActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.refreshOverlay = Utils.findRequiredViewAsType(source, R.id.refreshOverlay, "field 'refreshOverlay'", FrameLayout.class);
    // Several fields take views whose ids differ from their names: sender is tvSender, message is
    // tvMessage, replyArea is rlReplyArea, sendMessage is btnSendMessage and messageContent is
    // etMessageText.
    target.sender = Utils.findRequiredViewAsType(source, R.id.tvSender, "field 'sender'", TextView.class);
    target.dateSent = Utils.findRequiredViewAsType(source, R.id.tvDateSent, "field 'dateSent'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'message'", TextView.class);
    target.replyArea = Utils.findRequiredViewAsType(source, R.id.rlReplyArea, "field 'replyArea'", LinearLayout.class);
    target.sendMessage = Utils.findRequiredViewAsType(source, R.id.btnSendMessage, "field 'sendMessage'", FloatingActionButton.class);
    target.messageContent = Utils.findRequiredViewAsType(source, R.id.etMessageText, "field 'messageContent'", EditText.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field set in the constructor, so the activity no longer refers to the views.
    target.toolbar = null;
    target.refreshOverlay = null;
    target.sender = null;
    target.dateSent = null;
    target.message = null;
    target.replyArea = null;
    target.sendMessage = null;
    target.messageContent = null;
    target.avi = null;
  }
}
