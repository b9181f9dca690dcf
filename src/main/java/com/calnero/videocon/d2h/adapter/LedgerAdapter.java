/*
 * Fills a list with ledger transactions and turns each transaction's buttons into row actions.
 * getView builds a row with the date and time, thumbnail, status colour, optional text lines and
 * signed amount, and passes the visible button names to OrderActionButtons with this adapter as
 * the click listener. A click arrives at onActionClick with a button tag and a row position, and
 * then either opens a modal dialog of further buttons or goes to the LedgerListener. The
 * constructor takes that listener by casting the context, which must also be an Activity for the
 * screen width. Buttons with a P2P transfer operation type are left out.
 */
package com.calnero.videocon.d2h.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;
import com.calnero.videocon.d2h.widget.OrderActionButtons;
import com.calnero.videocon.d2h.widget.RoboTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.calnero.paytm.common.entity.CJRActionUrlRequest;
import net.calnero.paytm.common.entity.CJRButton;
import net.calnero.paytm.common.entity.CJRModalActionUrlRequest;
import net.calnero.paytm.common.entity.CJRModalButton;
import net.calnero.paytm.common.entity.CJRTransaction;
import net.calnero.paytm.common.entity.IJRDataModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the button callback itself, so every row's buttons report back to this adapter.
 */
public class LedgerAdapter extends AbstractListAdapter implements OrderActionButtons.OnActionClickListener {
    private Context context;
    private ArrayList<CJRTransaction> transactions;
    private Resources resources;
    private LayoutInflater inflater;
    private LedgerListener listener; // Hosting activity which implements the LedgerListener

    /**
     * Operation type that marks a button as a peer-to-peer transfer; it is compared without regard
     * to case.
     */
    private final String p2pTransferType="P2P_TRANSFER";

    public LedgerAdapter(Context context, ArrayList<CJRTransaction> itemList) {
        this.context = context;
        // Throws ClassCastException when the context does not implement LedgerListener, so only
        // such a host can create the adapter.
        this.listener = (LedgerListener) context;
        // The caller's list is kept by reference, and addTransactions appends to it.
        this.transactions = itemList;
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Object getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        CJRTransaction transaction = transactions.get(position);
        // Row geometry scales from the grid unit g: padding and top margin are g/2, and the
        // thumbnail is a 2g square.
        int configWidth = AppUtils.getGridUnit(context);
        int padding = configWidth / 2;
        int thumbSize = configWidth * 2;
        int topMargin = configWidth / 2;
        int screenWidth = AppUtils.getScreenWidth((Activity) context);
        // Width left for the button bar after padding on both sides, the thumbnail and its margin;
        // with g = 40 and a 1080 px screen this is 1080 - (40 + 80 + 20) = 940.
        int actionButtonBarWidth = screenWidth - (padding * 2 + thumbSize + topMargin);

        // Only a freshly inflated row gets its holder, margins, padding and thumbnail size;
        // recycled rows keep these and are reached through the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.ledger_list_item, parent, false);
            LedgerViewHolder viewHolder = new LedgerViewHolder();
            viewHolder.date = (RoboTextView) view.findViewById(R.id.date);
            viewHolder.time = (RoboTextView) view.findViewById(R.id.time);
            viewHolder.title = (RoboTextView) view.findViewById(R.id.title);
            viewHolder.paytmCashTxnId = (RoboTextView) view.findViewById(R.id.paytm_cash_txn_id);
            viewHolder.txnDesc1 = (RoboTextView) view.findViewById(R.id.txn_desc_1);
            viewHolder.txnDesc2 = (RoboTextView) view.findViewById(R.id.txn_desc_2);
            viewHolder.txnDesc3 = (RoboTextView) view.findViewById(R.id.txn_desc_3);
            viewHolder.amount = (RoboTextView) view.findViewById(R.id.amount);
            viewHolder.status = (RoboTextView) view.findViewById(R.id.status);
            viewHolder.thumbnail = (NetworkImageView) view.findViewById(R.id.thumbnail);
            viewHolder.buttonsLayout = (LinearLayout) view.findViewById(R.id.lyt_buttons);
            viewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.lyt_ledger_item);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.thumbnail.getLayoutParams();
            // Top and right margins of g/2 separate the thumbnail from the text beside it.
            layoutParams.setMargins(0, topMargin, topMargin, 0);
            viewHolder.itemLayout.setPadding(padding, padding, padding, padding);
            viewHolder.thumbnail.getLayoutParams().width = thumbSize;
            viewHolder.thumbnail.getLayoutParams().height = thumbSize;
            view.setTag(viewHolder);
        }


        String date = null;
        String time = null;
        // Make date/time
        if(transaction.getTxnDate()!=null){
            // A missing or unparseable date leaves both date and time null, which hides both views
            // below.
            final Date txnDate = parseDate(transaction.getTxnDate());
            if(txnDate!=null){
                date = formatDate(txnDate);
                time = formatTime(txnDate);
            }
        }

        LedgerViewHolder viewHolder = (LedgerViewHolder) view.getTag();

        // Set thumbnail url
        String thumbUrl = buildThumbnailUrl(transaction.getImageUrl(), thumbSize, thumbSize);
        // The URL carries thumbSize as both width and height; see buildThumbnailUrl.
        viewHolder.thumbnail.setImageUrl(thumbUrl, ImageLoaderHolder.INSTANCE.getImageLoader());

        // Set date
        if(date!=null){
            // Each optional field sets its visibility in both branches, because a recycled row may
            // have shown or hidden it for another transaction.
            viewHolder.date.setText(date);
            viewHolder.date.setVisibility(View.VISIBLE);
        }else{
            viewHolder.date.setVisibility(View.GONE);
        }

        // Set time
        if(time!=null){
            viewHolder.time.setText(time);
            viewHolder.time.setVisibility(View.VISIBLE);
        }else{
            viewHolder.time.setVisibility(View.GONE);
        }

        // set title
        viewHolder.title.setText(transaction.getNarration());

        // Set the status and change color
        String status = transaction.getTxnStatus();
        viewHolder.status.setText(status);
        // Status matching ignores case; any value other than these three is shown in black.
        if(status.equalsIgnoreCase("Success")){
            viewHolder.status.setTextColor(resources.getColor(R.color.ledger_status_success));
        }else if(status.equalsIgnoreCase("Pending")){
            viewHolder.status.setTextColor(resources.getColor(R.color.ledger_status_pending));
        }else if(status.equalsIgnoreCase("Failure")){
            viewHolder.status.setTextColor(resources.getColor(R.color.ledger_status_failure));
        }else{
            viewHolder.status.setTextColor(resources.getColor(android.R.color.black));
        }

        // Paytm wallet txn
        if(transaction.getWalletOrderId()!=null && transaction.getWalletOrderId().trim().length() > 0){
            viewHolder.paytmCashTxnId.setText("Paytm Cash Txn ID "+transaction.getWalletOrderId());
            viewHolder.paytmCashTxnId.setVisibility(View.VISIBLE);
        }else{
            viewHolder.paytmCashTxnId.setVisibility(View.GONE);
        }

        // txn description 1
        if(transaction.getTxnDesc1()!=null && transaction.getTxnDesc1().trim().length() > 0){
            viewHolder.txnDesc1.setText(transaction.getTxnDesc1());
            viewHolder.txnDesc1.setVisibility(View.VISIBLE);
        }else{
            viewHolder.txnDesc1.setVisibility(View.GONE);
        }

        // txn description 2
        if(transaction.getTxnDesc2()!=null && transaction.getTxnDesc2().trim().length() > 0){
            viewHolder.txnDesc2.setText(transaction.getTxnDesc2());
            viewHolder.txnDesc2.setVisibility(View.VISIBLE);
        }else{
            viewHolder.txnDesc2.setVisibility(View.GONE);
        }

        if (transaction.getTxnDesc3() != null && transaction.getTxnDesc3().length() > 0) {
            viewHolder.txnDesc3.setVisibility(View.VISIBLE);
            viewHolder.txnDesc3.setText(transaction.getTxnDesc3());
        } else {
            viewHolder.txnDesc3.setVisibility(View.GONE);
        }

        final ArrayList<CJRButton> cjrButtons = transaction.getButtonList();
        if (cjrButtons != null && cjrButtons.size() > 0) {
            viewHolder.buttonsLayout.setVisibility(View.VISIBLE);
            // Buttons left over from the previous transaction of a recycled row are cleared before
            // new ones are added.
            viewHolder.buttonsLayout.removeAllViews();
            ArrayList<String> buttonText = new ArrayList<>();
            for (int i = 0; i < cjrButtons.size(); i++) {

                // P2P buttons are skipped and get no tag. Each kept button's tag is its index in
                // buttonText, so buttons A, P2P, B get tags 0 and 1, matching their places among
                // the names passed on.
                if(!isP2pButton(cjrButtons.get(i))){
                int index = buttonText.size();
                buttonText.add(cjrButtons.get(i).getButtonName());
                cjrButtons.get(i).setButtonTag(index);}
            }
            // The OrderActionButtons instance is not kept; it receives the bar width, the row
            // position, the transaction and this adapter as its listener.
            new OrderActionButtons(context, this,buttonText,viewHolder.buttonsLayout,actionButtonBarWidth,position,transaction,"");
        } else {

            viewHolder.buttonsLayout.setVisibility(View.GONE);
        }

        // CR amounts get a plus sign and DR amounts a minus, so a credit of 250 reads + Rs 250;
        // any other type gets no sign.
        if(transaction.getTxnType().equalsIgnoreCase("CR")){
            viewHolder.amount.setText("+ Rs "+transaction.getTxnAmount());
        }else if(transaction.getTxnType().equalsIgnoreCase("DR")){
            viewHolder.amount.setText("- Rs "+transaction.getTxnAmount());
        }else{
            viewHolder.amount.setText("Rs "+transaction.getTxnAmount());
        }

        return view;
    }

    // P2P transfer buttons are not shown, neither directly nor through a modal
    private boolean isP2pButton(CJRButton buttonObj)
    {
        // A button is hidden if its own request is a P2P transfer, or if any button in its modal
        // is. A modal button without a request or operation type is not treated as P2P.
        return (buttonObj.getActionUrlRequest()!=null && buttonObj.getActionUrlRequest().getOperationType()!=null && buttonObj.getActionUrlRequest().getOperationType().equalsIgnoreCase(p2pTransferType)) || (buttonObj.getModalButtonList()!=null && buttonObj.getModalButtonList().stream().anyMatch(p->p.getModalActionUrlRequest()!=null && p2pTransferType.equalsIgnoreCase(p.getModalActionUrlRequest().getOperationType()) ));
    }

    /**
     * Parses the yyyy-MM-dd HH:mm:ss timestamp in the default time zone and locale; on a
     * ParseException it prints the trace and returns null.
     */
    private Date parseDate(String dateString) {
        Date date = null;
        SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = SDF.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
        return date;
    }

    private String formatDate(Date date) {
        // Short month name and two-digit day, in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd");
        return format.format(date);
    }

    private String formatTime(Date date) {
        // Twelve-hour time with an AM/PM marker, so 14:05:00 becomes 02:05 PM in an English
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
        return format.format(date);
    }


    /*********************************************************************
     ***************** OrderActionButtons.OnActionClickListener **********
     *********************************************************************/

    @Override
    public void onActionClick(int btnIndex, int listItemNumber, IJRDataModel item){
        // btnIndex is the tag set in getView and listItemNumber is the row position, so the button
        // is looked up in that row's transaction; the row's amount is passed along for the cash
        // page.
        CJRButton cjrButton = transactions.get(listItemNumber).getButtonWithTag(btnIndex);
        String amount = transactions.get(listItemNumber).getTxnAmount();
        if(cjrButton != null) {
            handleButtonClick(cjrButton, amount);
            // The click is tracked only when a button was found.
            ApsalarTracker.trackEventWithArgs("LedgerButtonClick",2, "ButtonLabel",cjrButton.getButtonName());
        }else{
            AppUtils.log("TAG", "-------->>>>>>error");
        }
    }


    /*******************************
     ***************** MISC ********
     *******************************/

    private void handleButtonClick(CJRButton cjrButton, String amount){

        // A Modal button only opens the dialog; its own URL, page and response action are not
        // used.
        if(cjrButton.getAction().equalsIgnoreCase("Modal")){
            showModalDialog(cjrButton, amount);
        }else{
            String actionPage = cjrButton.getActionPage();
            // The paytmCash action page goes to the host's cash screen with this row's amount,
            // instead of opening a URL.
            if(actionPage!=null && actionPage.equalsIgnoreCase("paytmCash")){
                listener.showPaytmCash(amount);
            }else{
                CJRActionUrlRequest request = cjrButton.getActionUrlRequest();
                // A button without a request object sends a null body.
                JSONObject postParams = buildRequestJson(request);
                openUrl(cjrButton.getActionUrl(), postParams);
            }
            // RELOAD is checked after either non-modal branch, so the host reloads after showing
            // the cash page or after opening the URL.
            String respAction = cjrButton.getRespAction();
            if(respAction!=null && respAction.equalsIgnoreCase("RELOAD")){
                listener.reload();
            }

        }
    }

    private void showModalDialog(CJRButton cjrButton, final String amount){
        // A new dialog is built on every click, from the button's modal header, text and button
        // list.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_modal);

        RoboTextView titleText = (RoboTextView) dialog.findViewById(R.id.title);
        titleText.setText(cjrButton.getModalButtonHeader());
        RoboTextView messageText = (RoboTextView) dialog.findViewById(R.id.message);
        messageText.setText(cjrButton.getModalButtonText());
        LinearLayout btnContLyt = (LinearLayout) dialog.findViewById(R.id.lyt_btn_container);
        // The modal button list must not be null here, because the loop iterates it directly.
        ArrayList<CJRModalButton> in = cjrButton.getModalButtonList();
        btnContLyt.removeAllViews();
        for (final CJRModalButton modalBtn : in) {

            // Modal buttons with a P2P transfer operation are only logged and get no view.
            if(modalBtn.getModalActionUrlRequest()!=null && p2pTransferType.equalsIgnoreCase(modalBtn.getModalActionUrlRequest().getOperationType()) )
            {
                AppUtils.log("PVN", "---------->> error");
            }
            else{
                Button btnView = new Button(context);
                LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Weight 1 gives each added button an equal share of the container's spare space.
                flp.weight = 1f;
                btnView.setLayoutParams(flp);
                btnView.setText(modalBtn.getmModalButtonName());
                btnView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                AppUtils.applyFont(context, btnView, 0);
                btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String actionUrl = modalBtn.getModalActionUrl();
                        String actionPage = modalBtn.getModalActionPage();
                        // Same order as handleButtonClick, except that RELOAD is not checked after
                        // the cash page, and a missing URL skips the request but still allows
                        // RELOAD.
                        if(actionPage!=null && actionPage.equalsIgnoreCase("paytmCash")){
                            listener.showPaytmCash(amount);
                        }else{
                            if(actionUrl!=null){
                                CJRModalActionUrlRequest request = modalBtn.getModalActionUrlRequest();
                                JSONObject postParams = buildModalRequestJson(request);
                                openUrl(actionUrl, postParams);
                            }
                            String respAction = modalBtn.getModalRespAction();
                            if(respAction!=null && respAction.equalsIgnoreCase("RELOAD")){
                                listener.reload();
                            }
                        }
                        // The dialog closes after every button's action, whichever branch ran.
                        dialog.dismiss();

                    }
                });
                btnContLyt.addView(btnView);
            }

        }
        dialog.show();
    }

    /**
     * Builds the same body as buildRequestJson, for a modal button's request.
     */
    private JSONObject buildModalRequestJson(CJRModalActionUrlRequest request){
        if(request!=null) {
            HashMap<Object, Object> req = request.getRequest();
            JSONObject postParams = new JSONObject();

            try {
                if(req!=null) {
                    JSONObject jReq = new JSONObject(req);
                    postParams.put("request", jReq);

                }
                // org.json drops a key whose value is null, so absent fields are left out of the
                // body.
                postParams.put("ipAddress", request.getIpAddress());
                postParams.put("platformName", request.getPlatformName());
                postParams.put("operationType", request.getOperationType());
                postParams.put("metadata", request.getMetadata());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return postParams;

        }
        return null;
    }

    /**
     * Builds the POST body: a request object from the map when the map exists, then ipAddress,
     * platformName, operationType and metadata. A null request gives a null body.
     */
    private JSONObject buildRequestJson(CJRActionUrlRequest request){
        if(request!=null) {
            HashMap<Object, Object> req = request.getRequest();
            JSONObject postParams = new JSONObject();
            try {
                if(req!=null) {
                    JSONObject jReq = new JSONObject(req);
                    postParams.put("request", jReq);
                }
                postParams.put("ipAddress", request.getIpAddress());
                postParams.put("platformName", request.getPlatformName());
                postParams.put("operationType", request.getOperationType());
                postParams.put("metadata", request.getMetadata());
            } catch (JSONException e) {
                // If a put fails, the trace is printed and the partly built object is still
                // returned.
                e.printStackTrace();
            }
            return postParams;
        }
        return null;
    }
    private void openUrl(String actionUrl, JSONObject postParams){
        // All URL opening goes through the host, which receives the URL and the body, and the body
        // may be null.
        listener.openUrl(actionUrl, postParams);
    }

    private String buildThumbnailUrl(String origUrl, int width, int height) {
        // A null or blank image URL yields null, so no thumbnail URL is built.
        if (origUrl == null || origUrl.trim().length() <= 0) {
            return null;
        }
        int lastSlash = origUrl.lastIndexOf('/');
        // The suffix keeps the last slash, so .../img/abc.png at size 80 becomes the ledger image
        // base followed by /80x80/abc.png.
        String fileSuffix = origUrl.substring(lastSlash);
        String baseUrl = ServerConfig.getInstance().getLedgerImageUrl();
        StringBuilder builder = new StringBuilder(String.valueOf(baseUrl)).append("/").append(width).append("x").append(height).append(fileSuffix);
        return builder.toString();
    }

    public void addTransactions(ArrayList<CJRTransaction> txns){
        // Appends to the list given at construction and refreshes the list.
        this.transactions.addAll(txns);
        notifyDataSetChanged();
    }

    /**
     * Widgets of one ledger row, stored as the row's tag.
     */
    public class LedgerViewHolder {
        public RoboTextView date;
        public RoboTextView time;
        public RoboTextView title;
        public RoboTextView paytmCashTxnId;
        public RoboTextView txnDesc1;
        public RoboTextView txnDesc2;
        public RoboTextView txnDesc3;
        public RoboTextView amount;
        public RoboTextView status;
        public NetworkImageView thumbnail;
        public LinearLayout buttonsLayout;
        public RelativeLayout itemLayout;
    }

    /**
     * Callbacks the hosting context must provide: show the cash page for an amount, reload the
     * ledger, and open a URL with an optional JSON body.
     */
    public interface LedgerListener {
        public void showPaytmCash(String amount);
        public void reload();
        public void openUrl(String url, JSONObject postParams);
    }
}
