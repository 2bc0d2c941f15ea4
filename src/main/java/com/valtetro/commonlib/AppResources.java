package com.valtetro.commonlib;

/**
 * The library's resource ids under the names its classes use; each member is the aapt-made R value.
 */
public final class AppResources {

    public static final class layout {
        public static final int customalert = R.layout.customalert;
        public static final int default_progress = R.layout.default_progress;
        public static final int layout_context_popup = R.layout.layout_context_popup;
        public static final int autocomsuggrow = R.layout.autocomsuggrow;
    }

    public static final class id {
        public static final int txtMsg = R.id.txtMsg;
        public static final int txtAppName = R.id.txtAppName;
        public static final int chkConfirmation = R.id.chkConfirmation;
        public static final int btn_answer = R.id.btn_answer;
        public static final int btn_hup = R.id.btn_hup;
        public static final int containerChild = R.id.containerChild;
        public static final int linDialogCancle = R.id.linDialogCancle;
        public static final int linOutSide = R.id.linOutSide;
        public static final int linContextRoot = R.id.linContextRoot;
        public static final int tvMenuName = R.id.tvMenuName;
        public static final int popupItemList = R.id.popupItemList;
        public static final int text1 = R.id.text1;
    }

    public static final class StringIds {
        public static final int ACTION_GSLMESSAGE = R.string.ACTION_GSLMESSAGE;
        public static final int FireBaseTokenRefresh = R.string.FireBaseTokenRefresh;
        public static final int FirebaseMessageReceived = R.string.FirebaseMessageReceived;
        public static final int BTN_Ok = R.string.BTN_Ok;
        public static final int BTN_Cancel = R.string.BTN_Cancel;
        public static final int app_name = R.string.app_name;
        public static final int ACTION_GSLFRAGMESSAGE = R.string.ACTION_GSLFRAGMESSAGE;
        public static final int GSLFRAGACTION = R.string.GSLFRAGACTION;
        public static final int ActionPermissionCallback = R.string.ActionPermissionCallback;
        public static final int fReqCode = R.string.fReqCode;
        public static final int fReqPermission = R.string.fReqPermission;
        public static final int fReqResult = R.string.fReqResult;
        public static final int GCM_REG_ID = R.string.GCM_REG_ID;
        public static final int GCM_REG_VERSION = R.string.GCM_REG_VERSION;
        public static final int ActionTimeOut = R.string.ActionTimeOut;
        public static final int drawer_open = R.string.drawer_open;
        public static final int drawer_close = R.string.drawer_close;
    }

    public static final class StyleIds {
        public static final int GSLDialogAnimation = R.style.GSLDialogAnimation;
    }

    public static final class style {
        public static final int Theme_AppCompat_Light = R.style.Theme_AppCompat_Light;
    }

    public static final class color {
        public static final int primary_dark = R.color.primary_dark;
        public static final int gslPrimaryDarkColor = R.color.gslPrimaryDarkColor;
    }

    public static final class DrawableIds {
        public static final int list_divider = R.drawable.list_divider;
    }

    public static final class anim {
        public static final int anim_out_left = R.anim.anim_out_left;
        public static final int anim_out = R.anim.anim_out;
        public static final int slideup = R.anim.slideup;
        public static final int slidedown = R.anim.slidedown;
    }
}
