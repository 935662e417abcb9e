/*
 * Binds CreateMessageActivity's annotated view fields. The constructor looks up each view by id in
 * the source view and assigns it to the activity's package-visible fields, and unbind clears them
 * again. It must be constructed after the content view is set, because the lookups depend on the
 * inflated layout.
 */
package centric.noteefied.com.centric.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import centric.noteefied.com.centric.R;

import com.android.ex.chips.RecipientEditTextView;
import com.wang.avi.AVLoadingIndicatorView;

public class CreateMessageActivity_ViewBinding implements Unbinder {
    private CreateMessageActivity target;

    @UiThread
    public CreateMessageActivity_ViewBinding(CreateMessageActivity target) {
        // With no source given, views are looked up in the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CreateMessageActivity_ViewBinding(CreateMessageActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the id is missing from the
        // layout or has the wrong view type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.users = Utils.findRequiredViewAsType(source, R.id.tvUsers, "field 'users'", TextView.class);
        target.selectedUser = Utils.findRequiredViewAsType(source, R.id.tvSelectedUsers, "field 'selectedUser'", TextView.class);
        target.subject = Utils.findRequiredViewAsType(source, R.id.etSubject, "field 'subject'", EditText.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.etMessage, "field 'message'", EditText.class);
        target.recipientsList = Utils.findRequiredViewAsType(source, R.id.retRecipients, "field 'recipientsList'", RecipientEditTextView.class);
        target.refreshOverlay = Utils.findRequiredViewAsType(source, R.id.refreshOverlay, "field 'refreshOverlay'", FrameLayout.class);
        target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CreateMessageActivity target = this.target;
        // A second unbind call throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target first means this binding no longer holds a reference to the
        // activity.
        this.target = null;

        target.toolbar = null;
        target.users = null;
        target.selectedUser = null;
        target.subject = null;
        target.message = null;
        target.recipientsList = null;
        target.refreshOverlay = null;
        target.avi = null;
    }
}
