package centric.noteefied.com.centric.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.transition.TransitionManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.PatientInfoActivity;
import centric.noteefied.com.centric.fragment.PatientListFragment;
import centric.noteefied.com.centric.object.Patient;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.security.SecurePreferences;
import centric.noteefied.com.centric.utils.Converter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

public class PatientListAdapter extends RecyclerView.Adapter<PatientListAdapter.NavViewHolder> {
    private LayoutInflater inflater;
    private List<RecyclerViewData> data = Collections.emptyList();
    private Context context;
    public Activity activity;
    private RecyclerView recyclerView;
    /**
     * Opened in the constructor under the userPreferences name. It supplies the agency ID and user
     * token used to fetch patient photos.
     */
    private SecurePreferences prefs;

    public static int intent;
    private static final String USERPREFERENCES = "userPreferences";
    private static final String agencyID = "agencyID";

    /**
     * mExpandedPosition is the open row or -1, prevExpandedPosition is the row that was open
     * before the last click, and tempPosition is the row whose arrow rotates back on its next
     * bind.
     */
    private int mExpandedPosition = -1;
    private int prevExpandedPosition = -1;
    private int tempPosition = -1;

    public PatientListAdapter(Context context, List<RecyclerViewData> data, Activity activity, RecyclerView recyclerView){
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.activity = activity;
        this.recyclerView = recyclerView;
        prefs = new SecurePreferences(context, USERPREFERENCES, context.getString(R.string.db_master), true);
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_patient, parent, false);

        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, final int position) {
        final RecyclerViewData currentData = data.get(position);

        setMargin(holder, currentData, position);

        final boolean isExpanded = position==mExpandedPosition;

        // The photo path is the protocol, host and base resources plus
        // GetImage/<agencyID>/<patientId>.jpg. The request carries the stored user token in a
        // MobileWebserviceToken header, and the row shows ic_user until the image arrives.
        final String imageURL = context.getString(R.string.protocol) + context.getString(R.string.url_ip) + context.getString(R.string.url_main) + "GetImage/" + prefs.getString(agencyID) + "/" + currentData.patient.getPatientId() + ".jpg";
        System.out.println(imageURL);
        LazyHeaders mediaHeaders = new LazyHeaders.Builder()
                .addHeader("MobileWebserviceToken", prefs.getString("userToken"))
                .build();
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.placeholder(R.drawable.ic_user);
        Glide
                .with(context)
                .setDefaultRequestOptions(requestOptions)
                .load(new GlideUrl(imageURL, mediaHeaders))
                .into(holder.patientImage);


        String period = currentData.patient.getEpisodeStart() + " - " + currentData.patient.getEpisodeEnd();
        String home = currentData.patient.getAddress() + ", " + currentData.patient.getCity() + ", " + currentData.patient.getZip();
        String lName = currentData.patient.getLname() + ",";
        String[] fname = new String[2];
        try {
            // The lookahead split keeps the '#' on the second piece and splits at most once, so
            // "Ann#2" gives ["Ann", "#2"]. The first piece joined with the middle name fills
            // fName, and the '#' piece goes to mName, or an empty string when there is no '#'.
            fname = currentData.patient.getFname().split("(?=#)",2);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        String fName = fname[0] + currentData.patient.getMname();

        holder.lName.setText(lName);
        holder.fName.setText(fName);
        holder.mName.setText(fname.length==2?fname[1]:"");
        holder.patientMrNum.setText(currentData.patient.getMrnum());
        holder.socDate.setText(currentData.patient.getSoc());
        holder.benefitPeriod.setText(period);
        holder.home.setText(home);
        holder.patient = currentData.patient;

        // Only the expanded row shows the details panel. The activated flags are set in both
        // states because holders are recycled.
        holder.otherInfo.setVisibility(isExpanded?View.VISIBLE:View.GONE);
        holder.cardView.setActivated(isExpanded);
        holder.expandButton.setActivated(!isExpanded);

        // A row that was just collapsed animates its arrow from 180 back to 0, and the newly
        // expanded row animates from 0 to 180. The setRotation that follows then fixes the angle
        // for the current state.
        if(position==tempPosition)
            if(holder.expandButton.getRotation()==180)
                holder.expandButton.animate().rotation(0).start();
        if (position == mExpandedPosition)
            if(holder.expandButton.getRotation()==0)
                if(holder.cardView.isActivated())
                    holder.expandButton.animate().rotation(180).start();
        holder.expandButton.setRotation(isExpanded?180:0);

        holder.cardView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // isExpanded was captured at bind time, so clicking the open row gives -1 and
                // clicking any other row gives its current adapter position. With row 3 open,
                // tapping row 5 sets tempPosition to 3, rebinds rows 3 and 5, and sets prev to 5.
                // Tapping 5 again gives -1, sets tempPosition to 5, rebinds only row 5, and sets
                // prev to -1.
                mExpandedPosition = isExpanded ? -1:holder.getAdapterPosition();
                // Runs before the notify calls so the layout changes they trigger are animated
                // within the list.
                TransitionManager.beginDelayedTransition(recyclerView);
                if(prevExpandedPosition != -1){
                    tempPosition = prevExpandedPosition;
                    if(prevExpandedPosition != mExpandedPosition)
                        notifyItemChanged(prevExpandedPosition);
                }
                if(mExpandedPosition != -1)
                    notifyItemChanged(mExpandedPosition);
                prevExpandedPosition = mExpandedPosition;
            }
        });

        holder.viewPatientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PatientInfoActivity.class);
                i.putExtra("isFromPatientList", true);
                // The patient is read from the list at the holder's current position, which can
                // differ from the bound position after items move.
                i.putExtra("patient", data.get(holder.getAdapterPosition()).patient);

                context.startActivity(i);
            }
        });
    }

    @Override
    public long getItemId(int position){
        setHasStableIds(true);
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {
        CircleImageView patientImage;
        TextView fName,
                lName,
                mName,
                patientMrNum,
                socDate,
                benefitPeriod,
                home;
        Patient patient;
        CardView cardView;
        LinearLayout mainInfo, otherInfo;
        ImageView expandButton;
        Button viewPatientButton;

        NavViewHolder(View itemView) {
            super(itemView);
            patientImage = itemView.findViewById(R.id.patientImage);
            fName = itemView.findViewById(R.id.fName);
            lName = itemView.findViewById(R.id.lName);
            mName = itemView.findViewById(R.id.mName);
            patientMrNum = itemView.findViewById(R.id.patientMrNum);
            cardView = itemView.findViewById(R.id.cardView);
            mainInfo = itemView.findViewById(R.id.mainInfo);
            otherInfo = itemView.findViewById(R.id.otherInfo);
            expandButton = itemView.findViewById(R.id.expandButton);
            socDate = itemView.findViewById(R.id.socDate);
            benefitPeriod = itemView.findViewById(R.id.benefitPeriod);
            home = itemView.findViewById(R.id.home);
            viewPatientButton = itemView.findViewById(R.id.viewPatientButton);
        }

    }

    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top), new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(params);
    }

    /**
     * Every setMarginParams call replaces all four margins, so later calls override earlier ones.
     * The final result is a top margin of 64 for the recorded first patient (and on tablets the
     * second), a bottom margin of 112 for the trailing row or rows, and top 64 with no bottom gap
     * when the list has one row (or two on a tablet).
     */
    private void setMargin(final NavViewHolder holder, RecyclerViewData currentData, int position){
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            // This check comes before the isFirst one so the first bind cannot also claim the
            // second slot. The first bind sets patientFirst and clears isFirst, and the next bind
            // with isSecond still set records patientSecond.
            if (PatientListFragment.isSecond && !PatientListFragment.isFirst) {
                PatientListFragment.patientSecond = currentData.patient;
                PatientListFragment.isSecond = false;
            }

            if (PatientListFragment.isFirst) {
                PatientListFragment.patientFirst = currentData.patient;
                PatientListFragment.isFirst = false;
            }

            // Patients are compared by reference, so rebinding the same object keeps its top
            // margin.
            if (PatientListFragment.patientFirst == currentData.patient || PatientListFragment.patientSecond == currentData.patient)
                setMarginParams(holder.cardView, 0, 64, 0, 0);// left, top, right, bottom
            else
                setMarginParams(holder.cardView, 0, 0, 0, 0);// left, top, right, bottom

            // With an even count the last two positions get a 112 dp bottom margin, and with an
            // odd count only the last one does. Size 6 marks positions 4 and 5, while size 5 marks
            // only position 4.
            if (data.size() % 2 == 0) {
                if (data.size() - 1 == position || data.size() -2 == position)
                    setMarginParams(holder.cardView, 0, 0, 0, 112);
            } else {
                if (data.size() -1 == position)
                    setMarginParams(holder.cardView, 0, 0, 0, 112);
            }
            // Overrides the bottom margin just set, so a one or two item list ends with top 64 and
            // bottom 0.
            if (data.size() == 1 || data.size() == 2)
                setMarginParams(holder.cardView, 0, 64, 0, 0);// left, top, right, bottom
        } else {
            if (PatientListFragment.isFirst) {
                PatientListFragment.patientFirst = currentData.patient;
                PatientListFragment.isFirst = false;
            }

            if (PatientListFragment.patientFirst == currentData.patient)
                setMarginParams(holder.cardView, 0, 64, 0, 0);// left, top, right, bottom
            else
                setMarginParams(holder.cardView, 0, 0, 0, 0);// left, top, right, bottom

            // With 4 items only position 3 gets the 112 dp bottom margin; if it is also
            // patientFirst, its top 64 is replaced.
            if (data.size() -1 == position)
                setMarginParams(holder.cardView, 0, 0, 0, 112);

            if (data.size() == 1)
                setMarginParams(holder.cardView, 0, 64, 0, 0);// left, top, right, bottom
        }
    }


}
