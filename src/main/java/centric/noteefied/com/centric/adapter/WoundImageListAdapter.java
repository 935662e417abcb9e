/*
 * Lists posted wound notes, each row showing a "Posted on" date and a nested three-column grid of
 * image entries loaded in the background. Binding reads and writes fields on the hosting
 * WoundImageActivity (isFirst, firstWoundImage, userToken), so the Context given must be that
 * activity or the casts fail. The row recorded while isFirst is set gets 8dp card margins and the
 * others get none. Each bind starts a GetImages task, whose result fills the grid only if the grid
 * is still tagged with the same wound note.
 */
package centric.noteefied.com.centric.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.WoundImageActivity;
import centric.noteefied.com.centric.connectivity.webservice.WoundImageService;
import centric.noteefied.com.centric.object.PostedWoundImage;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.utils.Converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WoundImageListAdapter extends RecyclerView.Adapter<WoundImageListAdapter.NavViewHolder> {
    private LayoutInflater inflater;
    /**
     * Replaced by the constructor's list, which is kept by reference; it must not be null because
     * getItemCount calls size on it.
     */
    private List<RecyclerViewData> data= Collections.emptyList();
    private Context context;



    public WoundImageListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent without attaching gives the row layout params from the
        // parent, while RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.row_wound_image, viewGroup, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NavViewHolder holder, int i) {
        RecyclerViewData current = data.get(i);
        String lblDate = "Posted on " + current.woundImage.getVisitDate();
        holder.date.setText(lblDate);

        // Only the first bind after isFirst is set records its row, because the flag is cleared
        // below on every bind.
        if (((WoundImageActivity)context).isFirst) {
            ((WoundImageActivity)context).firstWoundImage = current.woundImage;
        }

        // Compared by identity, so only that exact object gets the 8dp margins; the zero branch
        // also clears margins left on a holder recycled from that row.
        if (((WoundImageActivity)context).firstWoundImage == current.woundImage) {
            setMarginParams(holder.cardView, 8, 8, 8, 8);
        } else {
            setMarginParams(holder.cardView, 0, 0, 0, 0);
        }

        ((WoundImageActivity)context).isFirst = false;

        // Every bind starts a new fetch. The nested grid is emptied until the list arrives, and is
        // tagged with its wound note so that only the latest fetch for this row fills it.
        holder.mRecyclerView.setAdapter(null);
        holder.mRecyclerView.setTag(current.woundImage);
        GetImages getImages = new GetImages();
        getImages.postedWoundImage = current.woundImage;
        getImages.recyclerView = holder.mRecyclerView;
        getImages.execute();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        CardView cardView;
        RecyclerView mRecyclerView;

        NavViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.woundImageGrid);
        }
    }


    /**
     * Wraps each URL in a RecyclerViewData with only woundImageUrl set, keeping order; an empty
     * array gives an empty list.
     */
    public List<RecyclerViewData> getData(String[] woundImages) {
        List<RecyclerViewData> list = new ArrayList<>();

        for (int i = 0; i < woundImages.length; i++) {
            RecyclerViewData current = new RecyclerViewData();
            current.woundImageUrl = woundImages[i];
            list.add(current);
        }

        return list;
    }

    /**
     * Fetches the image list for one wound note with the activity's userToken; both fields must be
     * set before execute.
     */
    private class GetImages extends AsyncTask<Void, Void, String[]> {
        PostedWoundImage postedWoundImage;
        RecyclerView recyclerView;

        @Override
        protected String[] doInBackground(Void... Void) {
            System.out.println("Executing photoList");
            String[] photoList = WoundImageService.getImageList(postedWoundImage.getWoundNoteId(),
                    ((WoundImageActivity)context).userToken, context);

            // A null list from the service is passed on as null; otherwise each entry is printed
            // to standard output.
            if (photoList != null) {
                for (String aPhotoList : photoList) {
                    System.out.println(aPhotoList);
                }
            } else {
                return null;
            }

            return photoList;
        }

        @Override
        protected void onPostExecute(String[] photoList) {
            // Runs on the main thread. It is skipped when the fetch failed or when the grid has
            // since been rebound to another note, so a late result never fills a recycled row; the
            // grid then stays empty as the bind left it.
            if (photoList != null && recyclerView.getTag() == postedWoundImage) {

                recyclerView.setHasFixedSize(true);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                recyclerView.setLayoutManager(gridLayoutManager);

                WoundImageGridAdapter adapter = new WoundImageGridAdapter(context, getData(photoList));
                recyclerView.setAdapter(adapter);
            }

            super.onPostExecute(photoList);
        }
    }

    /**
     * Converts each side from dp to pixels with Converter and reapplies the params so the change
     * is laid out; the view's layout params must be MarginLayoutParams or the cast throws.
     */
    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top),
                new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(layoutParams);
    }
}
