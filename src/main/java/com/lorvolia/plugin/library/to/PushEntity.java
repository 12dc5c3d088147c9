/*
 * Describes a push message parsed from JSON and classifies it by display position and by the
 * action its schema names. parseJSON fills the text fields, maps the position and schema strings
 * through the two nested enums, and for an activity action whose schema text holds a "#" extracts
 * the package name after it. Enum lookups return null for unrecognised strings, so messageType and
 * pushActionType may be null.
 */
package com.lorvolia.plugin.library.to;

import com.lorvolia.plugin.library.util.LOG;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG=PushEntity.class.getSimpleName();
    public String message;
    public String id;
    public String title;
    public String preview;
    public String schemaText;
    public String packageId;
    public MessageType messageType; //消息展示类型，B_N / notification / banner。
    public PushActionType pushActionType; //推送动作类型， url,market,activity,app,无动作。
    public String schema; //动作详情。
    public boolean isOpenPluginInStoreActivity = false;
    public String packageName;
    /**
     * Missing string fields become "" rather than null, so the later string comparisons cannot
     * fail on a missing key.
     */
    public static PushEntity parseJSON(JSONObject file) throws JSONException {
        PushEntity pushEntity = new PushEntity();
        pushEntity.message = file.optString("message", "");
        try {
        	// The id comes from the numeric "fullname" field; a missing or non-numeric value
        	// yields "0".
        	pushEntity.id = Integer.toString(file.optInt("fullname"));
        	LOG.dev(TAG,"message id:"+pushEntity.id);
		} catch (Exception e) {
			e.printStackTrace();
		}
        pushEntity.messageType = MessageType.decoType(file.optString("position", ""));
        pushEntity.title = file.optString("title", "");
        pushEntity.schemaText = file.optString("schema_text", "");
        pushEntity.preview = file.optString("preview", "");
        pushEntity.schema = file.optString("schema", "");
        pushEntity.pushActionType = PushActionType.decoType(pushEntity.schema);
        pushEntity.packageId = file.optString("packageid","");
        // Example: schema "activity" with schema_text "open#com.a.b" sets packageName to "com.a.b"
        // and marks the message to open that plugin in the store.
        if (pushEntity.pushActionType == PushActionType.ACTIVITY && pushEntity.schemaText.contains("#") && !pushEntity.schemaText.equals("") ) {
            pushEntity.isOpenPluginInStoreActivity = true;
            pushEntity.packageName = pushEntity.schemaText.substring(pushEntity.schemaText.indexOf("#")+1);
        }
        return pushEntity;
    }

    /**
     * Never returns null; an unset package name comes back as "".
     */
    public String getPackageName(){
        return (this.packageName!=null && !this.packageName.equals(""))?packageName:"";
    }

    public boolean isOpenPluginInStoreActivity() {
        return isOpenPluginInStoreActivity;
    }

    public enum MessageType{ //消息类型显示：B_N / notification / banner
        B_N("b_n"),
        NOTIFICATION("notification"),
        BANNER("banner");

        private String type;
        private MessageType(String type){
            this.type = type;
        }
        public String getType(){
            return this.type;
        }

        /**
         * Only the exact strings "B_N", "notification" and "banner" match; "B_N" is compared in
         * upper case although getType returns "b_n", and anything else gives null.
         */
        public static MessageType decoType(String typeString){
            return typeString.equals("B_N")?B_N:typeString.equals("notification")?NOTIFICATION:typeString.equals("banner")?BANNER:null;
        }
    }

    public enum PushActionType{ //推送动作类型： url,market, activity,app,无动作。
        URL("url"),
        MARKET("market"),
        ACTIVITY("activity"),
        APP("app"),
        NOACTION("default");

        private String type;
        private PushActionType(String type){
            this.type = type;
        }

        public String getType(){
            return this.type;
        }

        /**
         * Matches the exact lowercase action names, with "default" meaning no action; any other
         * schema, including "", gives null.
         */
        public static PushActionType decoType(String typeString){
            return typeString.equals("url")?URL:typeString.equals("market")?MARKET:typeString.equals("activity")?ACTIVITY:typeString.equals("app")?APP:typeString.equals("default")?NOACTION:null;
        }
    }

}
