/*
 * Shows wound images in a grid, loading each one with Glide from the web service by the filename
 * stored in its RecyclerViewData entry. The agency ID in the URL and the token header both come
 * from the hosting WoundImageActivity. A tap hands the loaded bitmap back to that activity for
 * full-screen display, so the adapter's context must be that activity. The class and its
 * constructor are package-private, so only code in this package can create it.
 */
package centric.noteefied.com.centric.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.WoundImageActivity;
import centric.noteefied.com.centric.object.RecyclerViewData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;

import java.util.Collections;
import java.util.List;

class WoundImageGridAdapter extends RecyclerView.Adapter<WoundImageGridAdapter.NavViewHolder> {

    private LayoutInflater inflater;
    private List<RecyclerViewData> data = Collections.emptyList();
    private Context context;

    WoundImageGridAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.grid_wound_image, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        final RecyclerViewData current = data.get(position);

        // The URL is the protocol, host and main path from string resources, followed by
        // GetWoundImageByFilename/, the agency ID, a slash and the entry's filename.
        String url = context.getString(R.string.protocol)+context.getString(R.string.url_ip)+context.getString(R.string.url_main)+ "GetWoundImageByFilename/"+((WoundImageActivity)context).agencyId+"/"+current.woundImageUrl;
        Log.d("wound url", url);
        // The user token is sent in a MobileWebserviceToken request header, not in the URL.
        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("MobileWebserviceToken", ((WoundImageActivity)context).userToken)
                .build();
        // centerCrop fills the grid cell and crops any overflow. The grey photo placeholder shows
        // until the image has loaded.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.placeholder(R.drawable.ic_photo_grey_600_48dp);
        Glide.with(context).setDefaultRequestOptions(requestOptions).load(new GlideUrl(url,headers)).into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes whatever drawable the ImageView holds at tap time. The cast to
                // BitmapDrawable throws if that drawable is of another type.
                Bitmap bitmap = ((BitmapDrawable) holder.image.getDrawable()).getBitmap();
                ((WoundImageActivity)context).showImageFullscreen(bitmap);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        NavViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
