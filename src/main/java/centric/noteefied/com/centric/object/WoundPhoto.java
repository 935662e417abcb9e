/*
 * Pairs a wound photo bitmap with its id, queue flag, name and comment, and lets it travel between
 * Android components as a Parcelable. Only those five values are parcelled. The check box and
 * image view are attached afterwards through setCb and setIv, and the listener methods need them
 * set first, otherwise they throw NullPointerException. Once setCBListener has run, checking the
 * box, whether through checkWound or by the user, updates inQueue.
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

public class WoundPhoto implements Parcelable {
	private Bitmap img;
	private int id;
	private boolean inQueue;
	private String name;
	private String comment;

	private CheckBox cb;
	private ImageView iv;

	public WoundPhoto(Bitmap img, int id, boolean inQueue, String name) {
		this.img = img;
		this.id = id;
		this.inQueue = inQueue;
		this.name = name;
	}

	/**
	 * Reads values in the same order writeToParcel writes them: bitmap, id, queue flag as a byte,
	 * name, comment. Changing one side without the other misreads every later value.
	 */
	protected WoundPhoto(Parcel in) {
		img = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
		id = in.readInt();
		inQueue = in.readByte() != 0;
		name = in.readString();
		comment = in.readString();
	}

	public static final Creator<WoundPhoto> CREATOR = new Creator<WoundPhoto>() {
		@Override
		public WoundPhoto createFromParcel(Parcel in) {
			return new WoundPhoto(in);
		}

		@Override
		public WoundPhoto[] newArray(int size) {
			return new WoundPhoto[size];
		}
	};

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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(img, flags);
		dest.writeInt(id);
		dest.writeByte((byte) (inQueue ? 1 : 0));
		dest.writeString(name);
		dest.writeString(comment);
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
	 * Unboxes keepDate, so null throws. The box's listener fires only when the state actually
	 * changes, so inQueue updates here only after setCBListener has run and only on a change.
	 */
	public void checkWound(Boolean keepDate) {
		cb.setChecked(keepDate);
	}

	// Keeps the queue flag in sync with the check box
	public void setCBListener() {
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				inQueue = b;
			}
		});
	}

	// Clicking this photo's thumbnail shows a scaled copy in the given view and hides the text
	public void setImgListener(final ImageView iv, final TextView tv, final Context c) {
		// The listener goes on the stored thumbnail view, while the iv parameter, which shadows
		// that field, receives the image. img is read at click time, so a later setImg changes
		// what is shown.
		this.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv.setImageBitmap(Bmp.scaleDownBitmap(img, 200, c));
				tv.setVisibility(View.GONE);
			}
		});
	}

	public void setIv(ImageView iv) {
		this.iv = iv;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
