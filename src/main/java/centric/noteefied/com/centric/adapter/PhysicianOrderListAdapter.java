package centric.noteefied.com.centric.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.object.PostedPhysicianOrder;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.utils.Converter;
import centric.noteefied.com.centric.utils.Msg;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Collections;
import java.util.List;

public class PhysicianOrderListAdapter extends RecyclerView.Adapter<PhysicianOrderListAdapter.NavViewHolder> {
    private LayoutInflater inflater;
    private List<RecyclerViewData> data = Collections.emptyList();
    private Context context;

    public PhysicianOrderListAdapter(Context context, List<RecyclerViewData> data){
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.row_comm_notes, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position){
        RecyclerViewData currentData = data.get(position);

        // The last row gets a 4 dp border and a 56 dp bottom margin, and other rows get a 1 dp
        // border and no margin. Both branches assign values because recycled holders keep their
        // old params. With 5 items only position 4 takes the first branch.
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
        holder.date.setText(currentData.physicianOrder.getOrderDate());
        holder.time.setText(currentData.physicianOrder.getOrderTime());
        holder.description.setText(currentData.physicianOrder.getTypeOfOrder());

        // A new listener is set on each bind, replacing the one left from the holder's previous
        // item.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the item was removed or the adapter is mid-update, so reading
                // the list at it would fail. The current position is used rather than the
                // bind-time one because items may have moved.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    showDialog(data.get(holder.getAdapterPosition()).physicianOrder);
            }
        });
    }

    @Override
    public int getItemCount(){
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder{
        TextView time,
                date,
                description;
        LinearLayout cardView;
        View border;

        NavViewHolder(View itemView){
            super(itemView);

            time = itemView.findViewById(R.id.time);
            date = itemView.findViewById(R.id.date);
            description = itemView.findViewById(R.id.description);
            cardView = itemView.findViewById(R.id.cardView);
            border = itemView.findViewById(R.id.border);


        }
    }

    /**
     * Overwrites all four margins with values passed through Converter.dipToPixels. The card's
     * params must be MarginLayoutParams.
     */
    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top), new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(params);
    }

    /**
     * Shows every field of the given order in a dialog whose only button, Close, dismisses it.
     */
    private void showDialog(PostedPhysicianOrder postedPhysicianOrder) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Details")
                .customView(R.layout.dialog_physician_order_display, true)
                .positiveText("Close")
                .positiveColorRes(R.color.colorAccent)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

        // getCustomView returns the dialog_physician_order_display view set on the builder. The
        // detail views are looked up there, not in the list row.
        View layout = dialog.getCustomView();
        AppCompatCheckBox cbReadBack = layout.findViewById(R.id.cbReadBack);

        TextView
                tvPhysician = layout.findViewById(R.id.tvPhysicianContent),
                tvDicipline = layout.findViewById(R.id.tvDisciplineContent),
                tvTypeOfOrder = layout.findViewById(R.id.tvTypeOfOrderContent),
                tvOrderDate = layout.findViewById(R.id.tvOrderDateContent),
                tvReasons = layout.findViewById(R.id.tvReasons),
                tvOrders = layout.findViewById(R.id.tvOrdersContent),
                tvGoals = layout.findViewById(R.id.tvGoalContent);

        tvPhysician.setText(postedPhysicianOrder.getPhysician());
        tvDicipline.setText(postedPhysicianOrder.getDiscipline());
        tvTypeOfOrder.setText(postedPhysicianOrder.getTypeOfOrder());
        tvOrderDate.setText(postedPhysicianOrder.getOrderDate());
        tvReasons.setText(postedPhysicianOrder.getReason());
        Msg.Print(postedPhysicianOrder.getReason());
        tvOrders.setText(postedPhysicianOrder.getOrders());
        tvGoals.setText(postedPhysicianOrder.getGoals());

        // The check is exact and case-sensitive, so only the string "True" checks the box and any
        // other value leaves it in the layout's default state. getOrderReadBack must not return
        // null here.
        if (postedPhysicianOrder.getOrderReadBack().equals("True"))
            cbReadBack.setChecked(true);
    }


}
