/*
 * Runs a continuous barcode scanning screen that collects distinct codes in a sliding-up list and
 * returns them as a JSON string. An optional expected list, given as parcelables or as a JSON
 * array, makes scans of codes already marked scanned count as duplicates and asks before adding
 * codes outside it. Each detection switches ignoring on, and ignoring is switched off again by a
 * handler message three seconds after an add, a panel collapse or a resume, or at once when a
 * dialog is dismissed. Swiping a list row removes it, with a snackbar action that puts it back.
 */
package com.wellero.vas.webcomponent.codescanner.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rokejits.android.tool.utils.JSONArrayBuilder;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wellero.android.pacpre.barcodemutitrack.BarcodeGraphic;
import com.wellero.android.pacpre.barcodemutitrack.InLineCodeScannerActivity;
import com.wellero.vas.apicomponent.spacex.SpaceXFolder;
import com.wellero.vas.webcomponent.codescanner.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarcodeCaptureContinuousActivity extends InLineCodeScannerActivity {

    /**
     * Key for the collected codes, used only in the saved instance state.
     */
    private static final String CODE_LIST = "CODE_LIST";
    /**
     * Key shared by the intent extra for the expected list and the saved instance state entry for
     * it.
     */
    private static final String SCAN_LIST = "SCAN_LIST";
    private static final String SCAN_LIST_JSON = "SCAN_LIST_JSON";

    /**
     * Milliseconds, 3000, that pass before the handler switches ignoring off.
     */
    private static final int DELAY = 3 * 1000;
    /**
     * What identifies the delayed message, so that sendDelay and removeDelay act on that message
     * alone.
     */
    private static final int MESSAGE_DISABLE_IGNORE = 277;

    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private TextView mTopLabelView;
    private View mSaveButton;
    private View mViewList;

    private CodeAdapter mCodeAdapter;
    /**
     * Collected codes with the newest at index 0; null until the first add or a restore.
     */
    private List<Code> mCodeList;
    /**
     * Expected codes; null means no expected list, so every code that is not a duplicate is
     * accepted.
     */
    private List<ScanModel> mScanList;

    /**
     * Beeps on the alarm stream at volume 60 of 100; released in onDestroy.
     */
    private ToneGenerator mBeepSound = new ToneGenerator(AudioManager.STREAM_ALARM, 60);

    /**
     * Any message it receives switches ignoring off, whatever its id.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setIgnoreCode(false);
        }
    };

    /**
     * Create start activity intent
     * @param context context
     * @return intent to start activity
     */
    public static Intent createScanBarcode(Context context, String label) {
        // The cast picks the List overload, because a bare null would match both the List and the
        // JSONArray versions.
        return createScanBarcode(context, label, (List<ScanModel>) null);
    }

    /**
     * Create start activity intent
     * @param context context
     * @return intent to start activity
     */
    public static Intent createScanBarcode(Context context, String label, List<ScanModel> scanList) {
        // Starts from the intent built by the inherited no-argument factory and adds the class,
        // the save folder and the optional extras.
        Intent intent = createScanBarcode();
        intent.setClass(context, BarcodeCaptureContinuousActivity.class);
        intent.putExtra("SAVE_FOLDER", SpaceXFolder.getTempFolder(context));
        // An empty list is not put in, so initData sees null for it, just as when no list is
        // given; it is copied into an ArrayList because the extra needs that type.
        if(scanList != null && scanList.size() > 0) {
            ArrayList<ScanModel> items = new ArrayList<>();
            items.addAll(scanList);
            intent.putParcelableArrayListExtra(SCAN_LIST, items);
        }
        if(!TextUtils.isEmpty(label)) {
            intent.putExtra("barcodeLabel", label);
        }
        return intent;
    }

    /**
     * Create start activity intent
     * @param context context
     * @return intent to start activity
     */
    public static Intent createScanBarcode(Context context, String label, JSONArray scanList) {
        Intent intent = createScanBarcode();
        intent.setClass(context, BarcodeCaptureContinuousActivity.class);
        intent.putExtra("SAVE_FOLDER", SpaceXFolder.getTempFolder(context));
        if(scanList != null && scanList.length() > 0) {
            // Passed as its JSON text and parsed back by toScanList in initData.
            intent.putExtra(SCAN_LIST_JSON, scanList.toString());
        }
        if(!TextUtils.isEmpty(label)) {
            intent.putExtra("barcodeLabel", label);
        }
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-empty lists are saved, so after a restore an empty list comes back as null.
        if(mCodeList != null && mCodeList.size() > 0) {
            ArrayList<Code> items = new ArrayList<>();
            items.addAll(mCodeList);
            outState.putParcelableArrayList(CODE_LIST, items);
        }
        if(mScanList != null && mScanList.size() > 0) {
            ArrayList<ScanModel> items = new ArrayList<>();
            items.addAll(mScanList);
            outState.putParcelableArrayList(SCAN_LIST, items);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces whatever initData read from the intent with the saved values, which may be
        // null.
        mScanList = savedInstanceState.getParcelableArrayList(SCAN_LIST);
        mCodeList = savedInstanceState.getParcelableArrayList(CODE_LIST);
        // Relies on mCodeAdapter having been created in doInitView before the restore runs.
        mCodeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void doInitView() {
        // Reads the expected list before any view is built, so the checks in checkToAddBarcode can
        // use it.
        initData();
        onInitInLineOverlay(addInLineOverlay());
        final View overlay = addOverlay(R.layout.barcodr_capture_continuous_overlay_layout);
        onInitTitleOverlay(overlay);
        mSlidingUpPanelLayout = overlay.findViewById(R.id.sliding_layout);
        mTopLabelView = overlay.findViewById(R.id.topLabel);
        mSaveButton = overlay.findViewById(R.id.saveButton);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndSendResult();
            }
        });
        mSlidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Maps the slide offset from 0 to 1 onto alpha 0 to 255; for example an offset of
                // 0.5 gives alpha 127, a half-dark backdrop behind the list.
                int alpha = (int) (255 * slideOffset);
                int color = Color.argb(alpha, 0, 0, 0);
                mViewList.setBackgroundColor(color);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only COLLAPSED schedules scanning to resume. EXPANDED has no break, so it
                // changes the label and then runs the default branch, as do all other states: any
                // pending resume is cancelled and detections are ignored.
                switch (newState) {
                    case COLLAPSED:
                        showTopLabel(R.drawable.ic_multi_barcode_arrow_up, R.string.barcode_continuous_string_show_all);
                        sendDelay();
                        break;
                    case EXPANDED:
                        showTopLabel(R.drawable.ic_multi_barcode_arrow_down, R.string.barcode_continuous_string_hide);
                    default:
                        removeDelay();
                        setIgnoreCode(true);
                        break;
                }
            }
        });
        RecyclerView recyclerView = overlay.findViewById(R.id.list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(BarcodeCaptureContinuousActivity.this));
        recyclerView.setAdapter(mCodeAdapter = new CodeAdapter());
        // Left and right are passed both as drag and as swipe directions.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, new RecyclerItemTouchHelperListener() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
                if(viewHolder instanceof CodeViewHolder) {
                    // The row and its index are captured before removal so the snackbar action can
                    // put the same Code back at the same place.
                    final Code deletedCode = mCodeList.get(viewHolder.getAdapterPosition());
                    final int deletedIndex = viewHolder.getAdapterPosition();
                    removeCode(viewHolder.getAdapterPosition());
                    String msg = String.format(getString(R.string.barcode_continuous_string_delete), deletedCode.codeValue);
                    Snackbar snackbar = Snackbar.make(mSaveButton, msg, Snackbar.LENGTH_LONG);
                    snackbar.setAction(getString(R.string.barcode_continuous_string_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            restoreCode(deletedCode, deletedIndex);
                        }
                    });
                    snackbar.setActionTextColor(ContextCompat.getColor(BarcodeCaptureContinuousActivity.this, R.color.barcode_continuous_color_red));
                    snackbar.show();
                }
            }
        });

        // attaching the touch helper to recycler view
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
        // Set after the listener is registered; the listener only uses it once a slide happens.
        mViewList = recyclerView;
        initLabel();
    }

    private void initData() {
        Intent intent = getIntent();
        if(intent != null) {
            // A parcelable list in the intent takes priority, and the JSON extra is read only when
            // there is none.
            mScanList = intent.getParcelableArrayListExtra(SCAN_LIST);
            if(mScanList == null) {
                mScanList = toScanList(intent.getStringExtra(SCAN_LIST_JSON));
            }
        }
    }

    private List<ScanModel> toScanList(String jsonString) {
        List<ScanModel> scanList = null;
        // A null or empty string is passed as an empty string, and the loop below runs only when
        // the parsed array has entries.
        JSONArrayBuilder jCodeList = JSONArrayBuilder.create(TextUtils.isEmpty(jsonString) ? "" : jsonString);
        if(jCodeList.length() > 0) {
            scanList = new ArrayList<>();
            for(int i = 0; i < jCodeList.length(); i++) {
                Object item = jCodeList.get(i);
                if(item instanceof JSONObject) {
                    JSONObjectBuilder jCode = JSONObjectBuilder.create((JSONObject)item);
                    String code = jCode.getString("code");
                    // Only the exact string "y" marks an entry as scanned; for example
                    // {"code":"A1","scanned":"y"} gives ScanModel("A1", true), while entries that
                    // are not objects or have an empty code are skipped.
                    boolean scanned = "y".equals(jCode.getString("scanned"));
                    if(!TextUtils.isEmpty(code)) {
                        scanList.add(new ScanModel(code, scanned));
                    }
                }
            }
        }
        // Returns null instead of an empty list, so input without a valid entry acts as if no
        // expected list was given.
        if(scanList != null && scanList.size() > 0) {
            return scanList;
        }else {
            return null;
        }
    }

    private void initLabel() {
        Intent intent = getIntent();
        if(intent != null) {
            setCodeLabel(intent.getStringExtra("barcodeLabel"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open or moving panel; only a second press on a collapsed panel
        // leaves the screen.
        if (mSlidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    private void saveAndSendResult() {
        // Each code becomes an object with "result" and "imagePath"; with no codes the activity
        // finishes without a results extra.
        if(mCodeList != null && mCodeList.size() > 0) {
            JSONArrayBuilder resultList = JSONArrayBuilder.create();
            for(Code code : mCodeList) {

                resultList.put(JSONObjectBuilder.create()
                        .put("result", code.codeValue)
                        .put("imagePath", code.imagePath)
                .build());
            }
            Intent intent = new Intent();
            intent.putExtra("results", resultList.build().toString());
            setResult(RESULT_CANCELED, intent);
            finish();
        }else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void showTopLabel(int res, int string) {
        Drawable arrow = ContextCompat.getDrawable(this, res);
        // Bounds are set by hand because setCompoundDrawables draws with the bounds it is given.
        arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
        mTopLabelView.setText(string);
        mTopLabelView.setCompoundDrawables(arrow, null, null, null);
    }

    private void sendDelay() {
        // Clears any pending message first, so at most one is queued and the three seconds start
        // again from now.
        removeDelay();
        mHandler.sendEmptyMessageDelayed(MESSAGE_DISABLE_IGNORE, DELAY);
    }

    private void removeDelay() {
        mHandler.removeMessages(MESSAGE_DISABLE_IGNORE);
    }

    private void removeCode(int position) {
        mCodeList.remove(position);
        // Tells the adapter about this single row so the list can animate the removal.
        mCodeAdapter.notifyItemRemoved(position);
    }

    public void restoreCode(Code code, int position) {
        mCodeList.add(position, code);
        mCodeAdapter.notifyItemInserted(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen schedules ignoring to be switched off three seconds later;
        // onPause cancels that message.
        sendDelay();
    }

    @Override
    protected void onPause() {
        removeDelay();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the tone generator's resources before the activity goes away.
        mBeepSound.release();
        super.onDestroy();
    }

    /**
     * Ignoring is switched on before anything else, and a pending resume is dropped, so further
     * detections are dropped until a dialog is dismissed or an added code's delay ends.
     */
    @Override
    protected void onDetectCode(final BarcodeGraphic barcode) {
        setIgnoreCode(true);
        removeDelay();
        playBeepSound();
        final Code code = new Code();
        // The displayed value is what the duplicate and expected-list checks compare; imagePath
        // comes from saveCenterBitmap.
        code.codeValue = barcode.getBarcode().displayValue;
        code.imagePath = saveCenterBitmap();
        // The checks run on the UI thread because they can show dialogs and change the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkToAddBarcode(code);
            }
        });
    }

    private void checkToAddBarcode(final Code code) {
        // Duplicates are checked before the expected list. For example, with expected [A scanned,
        // B] and collected [C]: A and C show the duplicate dialog, B is added, and D asks whether
        // to add it.
        if(checkDuplicateInCodeList(code) || checkDuplicateInScanList(code)) {
            showDuplicateBarcodeDialog();// already in code list or already scanned
        }else if(checkNotInScanList(code)) {
            showNotInListDialog(code);
        }else {
            addCode(code);
        }
    }

    /**
     * Returns false when there is no expected list, so in that case no code is treated as outside
     * the list.
     */
    private boolean checkNotInScanList(Code code) {
        if(mScanList != null && mScanList.size() > 0) {
            boolean notInList = true;
            for(ScanModel scanItem : mScanList) {
                if(scanItem.code.equals(code.codeValue)) {
                    notInList = false;
                    break;
                }
            }
            return notInList;
        }else {
            return false;
        }
    }

    /**
     * Only entries marked scanned count; an unscanned expected code is accepted once and then
     * caught by checkDuplicateInCodeList.
     */
    private boolean checkDuplicateInScanList(Code code) {
        if(mScanList != null && mScanList.size() > 0) {
            for(ScanModel scanItem : mScanList) {
                if(scanItem.scanned
                        && scanItem.code.equals(code.codeValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dismissing this dialog switches ignoring off at once, without the three-second delay.
     */
    private void showDuplicateBarcodeDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.barcode_continuous_string_duplicate)
                .setPositiveButton(R.string.barcode_continuous_string_ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setIgnoreCode(false);
                    }
                })
                .show();
    }

    /**
     * Yes adds the code, which also schedules a delayed resume, but dismissing the dialog after
     * either button switches ignoring off at once.
     */
    private void showNotInListDialog(final Code pCode) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.barcode_continuous_string_ask_not_in_list, pCode.codeValue))
                .setPositiveButton(R.string.barcode_continuous_string_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addCode(pCode);
                    }
                })
                .setNegativeButton(R.string.barcode_continuous_string_no, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setIgnoreCode(false);
                    }
                })
                .show();
    }

    /**
     * Compares with exact string equality; a null list means no duplicate.
     */
    private boolean checkDuplicateInCodeList(Code code) {
        boolean duplicate = false;
        if(mCodeList != null) {
            for(Code item : mCodeList) {
                if(item.codeValue.equals(code.codeValue)) {
                    duplicate = true;
                    break;
                }
            }
        }
        return duplicate;
    }

    private void playBeepSound() {
        // Plays DTMF tone A for 150 ms.
        mBeepSound.startTone(ToneGenerator.TONE_DTMF_A, 150);
    }

    private void addCode(final Code pCode) {
        // Schedules the resume before the row is inserted, so scanning comes back three seconds
        // after each add.
        sendDelay();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doAddCode(pCode);
            }
        });
    }

    /**
     * Creates the list on the first add; inserting at index 0 keeps the newest code at the top of
     * the list.
     */
    private void doAddCode(Code pCode) {
        if(mCodeList == null) {
            mCodeList = new ArrayList<>();
        }
        mCodeList.add(0, pCode);
        mCodeAdapter.notifyItemInserted(0);
    }

    /**
     * Holds one collected code and the path of its saved image; the parcel constructor reads the
     * fields in the same order writeToParcel writes them.
     */
    static class Code implements Parcelable {
        public String codeValue;
        public String imagePath;

        public Code() {}

        protected Code(Parcel in) {
            codeValue = in.readString();
            imagePath = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(codeValue);
            dest.writeString(imagePath);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Code> CREATOR = new Creator<Code>() {
            @Override
            public Code createFromParcel(Parcel in) {
                return new Code(in);
            }

            @Override
            public Code[] newArray(int size) {
                return new Code[size];
            }
        };
    }

    /**
     * Reads mCodeList directly, so every change to that list must be followed by a matching notify
     * call; a null list shows no rows.
     */
    class CodeAdapter extends RecyclerView.Adapter<CodeViewHolder> {
        @Override
        public CodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View viewElement = LayoutInflater.from(BarcodeCaptureContinuousActivity.this).inflate(R.layout.continuous_element, parent, false);
            return new CodeViewHolder(viewElement);
        }

        @Override
        public void onBindViewHolder(CodeViewHolder holder, int position) {
            Code code = mCodeList.get(position);
            holder.setCodeValue(code.codeValue);
        }

        @Override
        public int getItemCount() {
            return mCodeList != null ? mCodeList.size() : 0;
        }
    }

    class CodeViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;

        public CodeViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.codeValue);
        }

        public void setCodeValue(String value) {
            mTextView.setText(value);
        }
    }

    /**
     * Draws the swipe by moving only the row's text view, via the default UI helper, and hands
     * completed swipes to the listener.
     */
    public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
        private RecyclerItemTouchHelperListener listener;

        public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
            super(dragDirs, swipeDirs);
            this.listener = listener;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (viewHolder != null) {
                final View foregroundView = ((CodeViewHolder)viewHolder).mTextView;
                getDefaultUIUtil().onSelected(foregroundView);
            }
        }

        @Override
        public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                    boolean isCurrentlyActive) {
            final View foregroundView = ((CodeViewHolder)viewHolder).mTextView;
            getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                    actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final View foregroundView = ((CodeViewHolder)viewHolder).mTextView;
            getDefaultUIUtil().clearView(foregroundView);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            final View foregroundView = ((CodeViewHolder)viewHolder).mTextView;
            getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                    actionState, isCurrentlyActive);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Passes on the adapter position at the time of the swipe.
            listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
        }

        @Override
        public int convertToAbsoluteDirection(int flags, int layoutDirection) {
            return super.convertToAbsoluteDirection(flags, layoutDirection);
        }
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    /**
     * One expected code and whether it has already been scanned; the boolean is written as byte 1
     * or 0 and read back as true for any non-zero byte.
     */
    public static class ScanModel implements Parcelable {
        public String code;
        public boolean scanned;

        public ScanModel() {}

        public ScanModel(String pCode) {
            this(pCode, false);
        }

        public ScanModel(String pCode, boolean pScanned) {
            this.code = pCode;
            this.scanned = pScanned;
        }

        protected ScanModel(Parcel in) {
            this.code = in.readString();
            this.scanned = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code);
            dest.writeByte(this.scanned ? (byte) 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ScanModel> CREATOR = new Creator<ScanModel>() {
            @Override
            public ScanModel createFromParcel(Parcel in) {
                return new ScanModel(in);
            }

            @Override
            public ScanModel[] newArray(int size) {
                return new ScanModel[size];
            }
        };
    }
}
