/*
 * Wires the six view fields of UploadDocumentActivity to the views in its layout and clears them
 * again on unbind. The activity's ButterKnife.bind call creates one of these from its window's
 * decor view.
 */
package centric.noteefied.com.centric.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import centric.noteefied.com.centric.R;

public class UploadDocumentActivity_ViewBinding implements Unbinder {
    private UploadDocumentActivity target;

    @UiThread
    public UploadDocumentActivity_ViewBinding(UploadDocumentActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UploadDocumentActivity_ViewBinding(UploadDocumentActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type, and the error
        // message names the field.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.previewText = Utils.findRequiredViewAsType(source, R.id.tvPreview, "field 'previewText'", TextView.class);
        target.preview = Utils.findRequiredViewAsType(source, R.id.ivPreview, "field 'preview'", ImageView.class);
        target.docGrid = Utils.findRequiredViewAsType(source, R.id.gvPhotoList, "field 'docGrid'", GridView.class);
        target.takePhoto = Utils.findRequiredViewAsType(source, R.id.takePhoto, "field 'takePhoto'", Button.class);
        target.uploadDocument = Utils.findRequiredViewAsType(source, R.id.uploadDocument, "field 'uploadDocument'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UploadDocumentActivity target = this.target;
        // unbind may run only once: the target reference is cleared first, so a second call throws
        // instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.previewText = null;
        target.preview = null;
        target.docGrid = null;
        target.takePhoto = null;
        target.uploadDocument = null;
    }
}
