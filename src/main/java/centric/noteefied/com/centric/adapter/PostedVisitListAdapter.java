/*
 * Binds a list of RecyclerViewData entries to row_posted_visit rows, each showing a posted visit's
 * actual date and its time-in and time-out. onCreateViewHolder inflates a row, and NavViewHolder
 * looks up its views once. onBindViewHolder fills those views, sizes the border and margins by
 * whether the row is last, and sets a click that calls executeGetSignature on the hosting
 * PostedVisitActivity with the visit plan ID. The constructor's context is used for inflation, dp
 * conversion and that callback, so clicks need it to be a PostedVisitActivity.
 */
package centric.noteefied.com.centric.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.PostedVisitActivity;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.utils.Converter;

import java.util.Collections;
import java.util.List;

public class PostedVisitListAdapter extends RecyclerView.Adapter<PostedVisitListAdapter.NavViewHolder> {
    private LayoutInflater inflater;
    /**
     * The empty list is replaced in the constructor by the caller's list. Binding and counting
     * read that list directly, not a copy.
     */
    private List<RecyclerViewData> data = Collections.emptyList();
    private Context context;

    public PostedVisitListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_posted_visit, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, final int position) {
        final RecyclerViewData current = data.get(position);
        String time = "Time in: "+current.postedVisit.getStartTime()+" Time out: "+current.postedVisit.getEndTime();
        holder.date.setText(current.postedVisit.getActualVisitDate());
        holder.time.setText(time);

        // The final row gets a 4 dp border and a 56 dp bottom margin, and every other row gets 1
        // dp and 0. Both branches set every value because holders are recycled, so a holder that
        // last showed the final row must be reset when it is bound elsewhere.
        if(data.size()-1 == position){

            ViewGroup.LayoutParams layoutParams = holder.border.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = new Converter().dipToPixels(context, 4);
            setMarginParams(holder.cardView, 0, 0, 0, 56);
        }else {
            ViewGroup.LayoutParams layoutParams = holder.border.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = new Converter().dipToPixels(context, 1);
            setMarginParams(holder.cardView, 0, 0, 0, 0);
        }

        // The position is read at click time through getAdapterPosition, not the bound position.
        // The visit plan ID then matches the row as it stands after any later inserts or removals.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PostedVisitActivity)context).executeGetSignature(data.get(holder.getAdapterPosition()).postedVisit.getVisitPlanId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        TextView date;
        LinearLayout cardView;
        View border;

        NavViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            date = (TextView) itemView.findViewById(R.id.date);
            cardView = (LinearLayout)itemView.findViewById(R.id.cardView);
            border = (View) itemView.findViewById(R.id.border);
        }
    }

    /**
     * Passes each of the four margin values through Converter.dipToPixels and stores them in the
     * view's layout params. Setting the params back makes the view request a new layout. The cast
     * requires the parent to give the view MarginLayoutParams.
     */
    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginParams.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top), new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(marginParams);
    }
}
