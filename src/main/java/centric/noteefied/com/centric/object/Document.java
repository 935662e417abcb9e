/*
 * Holds one image with its id, name and a queued flag, and wires row views to that state. setCb
 * and setIv attach a checkbox and an image view. setCBListener then mirrors the checkbox into
 * inQueue, and setImgListener shows a scaled copy of the image when the stored view is tapped.
 */
package centric.noteefied.com.centric.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import centric.noteefied.com.centric.utils.Bmp;

public class Document extends WebServiceVar implements Parcelable{
    private  Bitmap img;
    private  int id;
    private boolean inQueue;
    private String name;
    private CheckBox cb;
    private ImageView iv;
    public Document(Bitmap img, int id, boolean inQueue, String name){
        this.img = img;
        this.id = id;
        this.inQueue = inQueue;
        this.name = name;
    }
    public Document(){}
    public Bitmap getImg() {
        return img;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isInQueue() {
        return inQueue;
    }

    public void setInQueue(boolean inQueue) {
        this.inQueue = inQueue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CheckBox getCb() {
        return cb;
    }

    public void setCb(CheckBox cb) {
        this.cb = cb;
    }
    /**
     * Needs setCb first, otherwise cb is null here. Once setCBListener has run, checking the box
     * this way also updates inQueue.
     */
    public void checkWound(Boolean ans){
        this.cb.setChecked(ans);
    }
    /**
     * Needs setCb first; after this, each check or uncheck by the user or by checkWound is copied
     * into inQueue.
     */
    public void setCBListener() {
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                inQueue = b;
            }
        });
    }
    /**
     * Requires setIv first, because the click listener goes on the stored view. The scaled image
     * goes into the iv passed here, which may be a different view, and tv is hidden. The bitmap is
     * scaled again on every click.
     */
    public void setImgListener(final ImageView iv, final TextView tv, final Context context) {
        this.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv.setImageBitmap(Bmp.scaleDownBitmap(img, 200, context));
                tv.setVisibility(View.GONE);
            }
        });
    }
    public void setIv(ImageView iv){
        this.iv= iv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
