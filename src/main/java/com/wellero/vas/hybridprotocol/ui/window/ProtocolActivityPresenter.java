/*
 * Handles protocols that ask to start an Android activity, building an Intent from the protocol's
 * parameters and turning the activity result into a callback protocol for the original caller.
 * Other protocols fall through to ProtocolWindowPresenterImpl. Only one pending request is kept in
 * mRequestActivityProtocol, and results arrive only when ProtocolActivity forwards
 * onActivityResult here. onCallBack serves the opposite direction, storing this window's own
 * result for the activity that opened it.
 */
package com.wellero.vas.hybridprotocol.ui.window;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.rokejits.android.tool.utils.JSONArrayBuilder;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolResult;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolHandler;
import com.wellero.vas.hybridprotocol.ui.view.base.ProtocolFragment;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class ProtocolActivityPresenter<V extends ProtocolActivity> extends ProtocolWindowPresenterImpl<V, ProtocolFragment> {

    /**
     * Distinct from ProtocolActivity's modal request code, so onActivityResult can tell external
     * activity results apart.
     */
    private static final int REQUEST_ACTIVITY_CODE = 17542;

    /**
     * Overwritten by each new request, so a second request before the first result replaces the
     * first caller.
     */
    private Protocol mRequestActivityProtocol;

    public ProtocolActivityPresenter(V v) {
        super(v);
    }

    @Override
    public boolean onBackPressed() {
        // The top fragment may consume the back press before the superclass handles it.
        final ProtocolFragment lastChildView = getProtocolView().getLastChildView();
        if (lastChildView != null && lastChildView.onBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Instead of dispatching, wraps the code and params in a ProtocolResult set as RESULT_OK,
     * which the opening ProtocolActivity reads under PROTOCOL_RESULT.
     */
    @Override
    protected boolean onCallBack(int requestCode, int responseCode, JSONObjectBuilder params) {
        ProtocolResult result = ProtocolResult.create(responseCode , params!=null?params.build():null);
        Intent intent = new Intent();
        intent.putExtra(ProtocolActivity.PROTOCOL_RESULT, result);
        getProtocolView().setResult(Activity.RESULT_OK, intent);
        return true;
    }

    /**
     * When no intent can be built, a caller expecting a result gets a callback with code -1 and an
     * error JSON; without a request code nothing is reported. Returns true either way.
     */
    protected boolean onRequestActivity(final Protocol protocol) {
        mRequestActivityProtocol = protocol;
        final ProtocolActivity activity = getProtocolView();
        final Intent intent = protocolToIntent(protocol);
        if(intent != null){
            if(!protocol.containRequestCode()){
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, REQUEST_ACTIVITY_CODE);
            }
        } else if (protocol.containRequestCode()){
            String errText = ProtocolBuilder.create().callback(mRequestActivityProtocol.getRequestCode(), -1,
                    JSONObjectBuilder.create().put("error", "Can not start activity").build().toString()).build();
            activity.getProtocolParent().sendProtocol(errText, mRequestActivityProtocol.getCaller());
        }
        return true;
    }

    private void onRequestActivityResult(int resultCode, Intent data){
        if(mRequestActivityProtocol != null) {
            // Map the activity result code to the protocol result code
            switch (resultCode) {
                case Activity.RESULT_OK:
                    resultCode = 1;
                    break;
                case Activity.RESULT_CANCELED:
                    resultCode = 0;
                    break;
                default:
                    break;
            }

            // Store requestCode to run after reset mRequestActivityProtocol
            final int requestCode = mRequestActivityProtocol.getRequestCode();
            final ProtocolHandler caller = mRequestActivityProtocol.getCaller();

            mRequestActivityProtocol = null;

            String jsonData = null;
            if(data != null) {
                Uri uri = data.getData();
                Bundle bundle = data.getExtras();
                if (uri != null || (bundle != null && bundle.size() > 0)) {
                    final JSONObjectBuilder dataBuilder = JSONObjectBuilder.create();
                    if (uri != null) {
                        dataBuilder.put("data", uri.toString());
                    }
                    if (bundle != null && bundle.size() > 0) {
                        for (final String key : bundle.keySet()) {
                            dataBuilder.put(key, bundle.get(key));
                        }
                    }
                    jsonData = dataBuilder.build().toString();
                }
            }

            final String protocolString = ProtocolBuilder.create().callback(requestCode, resultCode, jsonData).build();

            final ProtocolActivity activity = getProtocolView();

            activity.getProtocolParent().sendProtocol(protocolString, caller);
        }
    }

    /**
     * Returns null unless the parameters name a class or an action; categories, type, data, flags
     * and typed extras are optional.
     */
    private Intent protocolToIntent(final Protocol protocol){
        Intent intent = null;

        final JSONObjectBuilder params = JSONObjectBuilder.create(protocol.getParameters());
        if(params.length() >0){
            final String activityClassName = params.getString("activityClassName");
            final String activityAction = params.getString("activityAction");
            final String activityData = params.getString("activityData");
            final String activityType = params.getString("activityType");
            final JSONArray activityCategories = params.getJSONArray("activityCategories");
            final int flags = params.getInt("activityFlags", 0);

            if(TextUtils.isEmpty(activityClassName) && TextUtils.isEmpty(activityAction)){
                return null;
            }

            intent = new Intent();

            if(flags != 0){
                intent.setFlags(flags);
            }

            if(!TextUtils.isEmpty(activityClassName)){
                intent.setClassName(getContext(), activityClassName);
            }

            if(!TextUtils.isEmpty(activityAction)){
                intent.setAction(activityAction);
            }

            if(!TextUtils.isEmpty(activityType)){
                intent.setType(activityType);
            }

            if(activityCategories != null){
                final JSONArrayBuilder categories = JSONArrayBuilder.create(activityCategories);
                for(int i=0;i<categories.length();i++){
                    final String category = categories.getString(i);
                    if(!TextUtils.isEmpty(category)){
                        intent.addCategory(category);
                    }
                }
            }

            // setDataAndType with the current type is used because setting data alone clears the
            // type set above.
            if(!TextUtils.isEmpty(activityData)){
                intent.setDataAndType(Uri.parse(activityData), intent.getType());
            }

            // Only strings and boxed primitives become extras; nested objects, arrays and nulls
            // are skipped.
            final JSONObjectBuilder data = JSONObjectBuilder.create(params.getJSONObject("data"));
            final Iterator<String> keys = data.keys();
            while(keys.hasNext()){
                final String key = keys.next();
                final Object value = data.get(key);
                if(value instanceof String){
                    intent.putExtra(key, (String)value);
                } else if(value instanceof Byte){
                    intent.putExtra(key, (byte)value);
                } else if(value instanceof Short){
                    intent.putExtra(key, (short)value);
                } else if(value instanceof Integer){
                    intent.putExtra(key, (int)value);
                } else if(value instanceof Long){
                    intent.putExtra(key, (long)value);
                } else if(value instanceof Float){
                    intent.putExtra(key, (float)value);
                } else if(value instanceof Double){
                    intent.putExtra(key, (double)value);
                } else if(value instanceof Boolean){
                    intent.putExtra(key, (boolean)value);
                }
            }
        }

        // Exactly one match returns the intent as is; none or several wrap it in a chooser, and a
        // null list returns the plain intent.
        if(intent != null) {
            final PackageManager pm = getContext().getPackageManager();
            final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            if(list != null){
                if(list.size() == 1){
                    return intent;
                }
                return Intent.createChooser(intent, null);
            }
        }
        return intent;
    }

    @Override
    protected boolean onHandlerProtocol(Protocol protocol) {
        // Only ACTION_REQUEST protocols of TYPE_ACTIVITY are handled here; everything else goes to
        // the superclass.
        if (protocol.action != BasicProtocol.ACTION_REQUEST || protocol.type != BasicProtocol.TYPE_ACTIVITY) {
            return super.onHandlerProtocol(protocol);
        }

        return onRequestActivity(protocol);
    }

    @Override
    protected void finish() {
        getProtocolView().finish();
    }

    /**
     * Returns true only for REQUEST_ACTIVITY_CODE, so ProtocolActivity passes other results on to
     * its subclass hook.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode){
            case REQUEST_ACTIVITY_CODE:
                onRequestActivityResult(resultCode, data);
                return true;
            default:
                return false;
        }
    }
}
