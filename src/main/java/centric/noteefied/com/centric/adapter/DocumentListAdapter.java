/*
 * Shows uploaded patient documents as image cards and opens a tapped image full screen. Each bind
 * loads the document file from the server through Glide with a token header, then sets card
 * margins for a one-column phone grid or a two-column tablet grid. The hosting Context must be a
 * DocumentActivity. The adapter reads its agency, patient and token values, and writes its
 * isFirst, isSecond, firstDocument and secondDocument fields to remember which cards form the top
 * row.
 */
package centric.noteefied.com.centric.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.activity.DocumentActivity;
import centric.noteefied.com.centric.object.RecyclerViewData;
import centric.noteefied.com.centric.utils.Converter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;

import java.util.Collections;
import java.util.List;

public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.NavViewHolder> {

    private List<RecyclerViewData> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public DocumentListAdapter(Context context, List<RecyclerViewData> data){
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    class NavViewHolder extends RecyclerView.ViewHolder{

        TextView date;
        TextView documentName;
        ImageView image;
        CardView cardView;

        NavViewHolder(View itemView){
            super(itemView);

            date         = (TextView)itemView.findViewById(R.id.date);
            documentName = (TextView)itemView.findViewById(R.id.documentName);
            image        = (ImageView)itemView.findViewById(R.id.image);
            cardView     = (CardView)itemView.findViewById(R.id.cardView);

        }
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_document, parent, false);
        NavViewHolder holder = new NavViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        RecyclerViewData current = data.get(position);

        holder.documentName.setText(current.uploadedDocument.getFileName());
        holder.date.setText(current.uploadedDocument.getCreateDate());

        // outer: margin on the screen edges and bottom, inner: margin between the two tablet columns
        int inner = 4;
        int outer;

        // Before Lollipop the margins are halved to outer 4dp and inner 2dp; from Lollipop on they
        // are 8dp and 4dp.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            outer = 4;
            inner = 2;
        }else {
            outer = 8;
        }

        // R.bool.isTablet chooses the two-column layout.
        if(context.getResources().getBoolean(R.bool.isTablet)) {

            // isSecond is checked before isFirst so the first bind, while isFirst is still true,
            // is skipped here. The next bind after that, if isSecond is set, records its document
            // as the second top card. Both flags are cleared once used, and this adapter never
            // sets them again.
            if (((DocumentActivity) context).isSecond && !((DocumentActivity) context).isFirst) {
                ((DocumentActivity) context).secondDocument = current.uploadedDocument;
                ((DocumentActivity) context).isSecond = false;
            }

            if (((DocumentActivity) context).isFirst) {
                ((DocumentActivity) context).firstDocument = current.uploadedDocument;
                ((DocumentActivity) context).isFirst = false;
            }

                // Top-row cards, matched by object identity, get an 8dp top margin; all other
                // cards get none.
                if(((DocumentActivity) context).firstDocument == current.uploadedDocument ||
                        ((DocumentActivity) context).secondDocument == current.uploadedDocument)
                    setMarginParams(holder.cardView, outer, 8, outer, outer);
                else
                    setMarginParams(holder.cardView, outer, 0, outer, outer);


                // Even positions then get the outer margin on the left and the inner one on the
                // right, and odd positions the reverse. At 8dp/4dp, position 2 gets left 8 and
                // right 4, while position 3 gets left 4 and right 8, so adjacent cards sit 8dp
                // apart. A holder with NO_POSITION (-1) matches neither check and keeps the
                // margins set above.
                if(holder.getAdapterPosition() == 0 || (holder.getAdapterPosition() % 2 == 0))
                    setLeftRightMargin(holder.cardView, outer, inner);

                if(holder.getAdapterPosition() % 2 == 1)
                    setLeftRightMargin(holder.cardView, inner, outer);
        }else {
            if (((DocumentActivity) context).isFirst) {
                ((DocumentActivity) context).firstDocument = current.uploadedDocument;
                ((DocumentActivity) context).isFirst = false;
            }

            // On phones only the first document bound gets the 8dp top margin.
            if(((DocumentActivity) context).firstDocument == current.uploadedDocument)
                setMarginParams(holder.cardView, outer, 8, outer, outer);
            else
                setMarginParams(holder.cardView, outer, 0, outer, outer);
        }



        // The URL is the protocol, host and base path from string resources, followed by
        // GetPatientDocumentFile/agencyId/patientId/fileName.
        String imageUrl = context.getString(R.string.protocol) +
                context.getString(R.string.url_ip) +
                context.getString(R.string.url_main) +
                "GetPatientDocumentFile/" +
                ((DocumentActivity) context).agencyId + "/" +
                ((DocumentActivity) context).patientId + "/" +
                current.uploadedDocument.getFileName();
        System.out.println(imageUrl);
        // The activity's token is sent as the MobileWebserviceToken header on each image request.
        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("MobileWebserviceToken",
                        (((DocumentActivity) context).userToken))
                .build();

        // The image is center-cropped to the ImageView, and a grey photo icon shows until the file
        // loads.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.placeholder(R.drawable.ic_photo_grey_600_48dp);


        Glide.with(context)
                .setDefaultRequestOptions(requestOptions)
                .load(new GlideUrl(imageUrl, headers))
                .into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bitmap of whatever drawable the ImageView holds at tap time; the cast
                // needs that drawable to be a BitmapDrawable.
                Bitmap b = ((BitmapDrawable)holder.image.getDrawable()).getBitmap();
                ((DocumentActivity)context).showImageFullscreen(b);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private void setMarginParams(View view, int left, int top, int right,int bottom){
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.setMargins(
                new Converter().dipToPixels(context, left),
                new Converter().dipToPixels(context, top),
                new Converter().dipToPixels(context, right),
                new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(marginLayoutParams);
    }

    /**
     * Works like setMarginParams but changes only the left and right margins, keeping the top and
     * bottom margins already set in pixels.
     */
    private void setLeftRightMargin(View view, int left, int right){
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.setMargins(
                new Converter().dipToPixels(context, left),
                marginLayoutParams.topMargin,
                new Converter().dipToPixels(context, right),
                marginLayoutParams.bottomMargin);
        view.setLayoutParams(marginLayoutParams);
    }

    public static int intent = 0;
}
