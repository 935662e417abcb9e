/*
 * Shows license or certificate records in a RecyclerView, one row_licenses row per item, with
 * description, status and expiration date taken from the certificates field of each
 * RecyclerViewData. The constructor resolves two colors once, and onBindViewHolder picks one of
 * them per row by status. Binding also sizes the border and card margin so the last row differs
 * from the rest. It clears the static LicenseFragment.isFirst flag shared with that fragment.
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
import centric.noteefied.com.centric.fragment.LicenseFragment;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.utils.Converter;

import java.util.Collections;
import java.util.List;

public class LicenseListAdapter extends RecyclerView.Adapter<LicenseListAdapter.NavViewHolder> {
    private LayoutInflater inflater;
    private List<RecyclerViewData> data = Collections.emptyList();
    private Context context;
    /**
     * Status text colors are resolved once here so binding only assigns ints: red for expired
     * entries and grey for the rest.
     */
    private int red, grey;

    public LicenseListAdapter(Context context, List<RecyclerViewData> data){
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        red = context.getResources().getColor(R.color.colorError);
        grey = context.getResources().getColor(R.color.secondary_text);
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.row_licenses, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NavViewHolder holder, int position){
        RecyclerViewData currentData = data.get(position);

        // The last row gets a 4 dp border and a 56 dp bottom margin, and every other row gets a 1
        // dp border and zero margins. Both branches assign values because holders are recycled, so
        // a view that was last must be reset. With 10 items only position 9 takes the first
        // branch.
        if(data.size()-1==position){
            ViewGroup.LayoutParams params = holder.border.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 4);
            setMarginParams(holder.cardView, 0, 0, 0, 56);
        }
        else{
            ViewGroup.LayoutParams params = holder.border.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 1);
            setMarginParams(holder.cardView, 0, 0, 0, 0);
        }

        holder.description.setText(currentData.certificates.getDescription());
        holder.status.setText(currentData.certificates.getStatus());
        holder.date.setText(currentData.certificates.getExpirationDate());

        // Matching ignores case, so "Expired" or "EXPIRED" also turn the status red; getStatus
        // must not return null here.
        if(currentData.certificates.getStatus().equalsIgnoreCase("expired"))
            holder.status.setTextColor(red);
        else
            holder.status.setTextColor(grey);

        // Clears the fragment's shared static flag on the first bind, and later binds leave it
        // false.
        if(LicenseFragment.isFirst)
            LicenseFragment.isFirst = false;

    }

    @Override
    public int getItemCount(){
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder{
        TextView description,
                status,
                date;
        LinearLayout cardView;
        View border;

        NavViewHolder(View itemView){
            super(itemView);
            description = itemView.findViewById(R.id.description);
            status = itemView.findViewById(R.id.status);
            date = itemView.findViewById(R.id.date);
            cardView = itemView.findViewById(R.id.cardView);
            border = itemView.findViewById(R.id.border);
        }
    }


    /**
     * Replaces all four margins, each passed through Converter.dipToPixels, then re-applies the
     * params. The view's layout params must be MarginLayoutParams or the cast throws.
     */
    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(new Converter().dipToPixels(context, left),
                new Converter().dipToPixels(context, top),
                new Converter().dipToPixels(context, right),
                new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(params);
    }
}
