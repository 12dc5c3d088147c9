/*
 * Runs Google Play in-app billing for one shared instance and turns what the store reports into
 * local paid flags. get() hands out the single instance and replaces the static Context on every
 * call. iabInit() loads SKU ids and prices from remote config, then starts the billing helper, and
 * a successful setup queries the inventory. Each buy method first queries the inventory: an item
 * already owned is marked paid through ActivateUtil, otherwise a purchase flow is launched. Every
 * purchase flow is guarded by the static isPuchcaseFinished flag, and the store and launcher
 * screens are refreshed through their static handlers.
 */
package com.lorvolia.pro;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StoreActivity;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.pro.billing.IabHelper;
import com.lorvolia.pro.billing.IabResult;
import com.lorvolia.pro.billing.Inventory;
import com.lorvolia.pro.billing.Purchase;
import com.lorvolia.utils.ActivateUtil;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.views.ThemeDetailsPopupWindow;
import com.lorvolia.views.ThemeDetailsPopupWindowMain;
import com.umeng.analytics.MobclickAgent;

public class IabUtil {
    /**
     * Every listener reads this Context, and it is the one passed to the latest get() call, not
     * the one current when a request began. Launching a purchase flow casts it to Activity, so the
     * last get() before buying must receive an Activity.
     */
    private static Context context;
    public static final String TAG = "IAB";
    /**
     * Created lazily on the first get() and then reused for the life of the process.
     */
    private static IabUtil instance;
    /**
     * False while the startup inventory query from iabInit is running. Only that setup path checks
     * it, and mGotInventoryListener resets it whatever the outcome.
     */
    public static boolean isQueryfinished = true;
    /**
     * False from the moment a purchase flow is launched until its finish listener runs. Every buy
     * path checks it, so a second tap while a flow is open does nothing. The startup query also
     * waits on it.
     */
    public static boolean isPuchcaseFinished = true;
    /**
     * Item type passed to launchPurchaseFlow in buySubsPlan. The other flows pass no type.
     */
    public static final String ITEM_TYPE_SUBS="subs";
    
    /**
     * Handed to the IabHelper constructor each time iabInit builds a new helper.
     */
    public static final String GOOGLE_BASE64_PUBLICK_KEY="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiaIItOGGww/gmunP+5bghQyXu1LHiMQBq7lEKZB+qfHiDDseh5RXCAVkh1Lam8bRCDD/+TBq7mJxknoYp6aa6Fb1lOs74gdgWQ5eT3eNpkf7dv7edzSzH/3WUg4X+3NKL46VYD4ynB9MC8RTzIP2CVnM29DkzdSg3gdijOWl12oEH+crAZLXjO/LWOUlC+hLjYPSB7niRR7SDJbx8p8Sv93UQ4IfPf67fxS6UqaVBXy9Jhcxct3I0PiM8dykdadD53EjyY2BXTdu1temDAQrMCjLIu9Dm2vkHNYcy/TMVXj2JYYR0cL9wLZFJNIy4YGS+O/57Qu0hXQ1Y8/pL11KdwIDAQAB";
    /**
     * These SKU ids are defaults and not final. initBuyKey replaces each one when remote config
     * supplies a non-empty value, so compare against these fields at call time, never against the
     * literals.
     */
    public static String SKU_PRO_VERSION="pro_version";
    
    //subscription items
    public static String SKU_THEME_PLAN="plan_theme";
    public static String SKU_FONT_PLAN="plan_font";
    public static String SKU_STICKER_PLAN="plan_sticker";
    
    /**
     * Unlike the three plans above, the startup inventory sync only ever sets this product's paid
     * flag and never clears it.
     */
    public static String SKU_ULTIMATE_PLAN="ultimate_version";
    
    /**
     * Stays null until iabInit runs, and each later iabInit replaces it with a fresh helper.
     */
    public IabHelper mHelper;
    /**
     * The same request code is used for every purchase flow this class launches.
     */
    private int RC_REQUEST = 10001; // (arbitrary) request code for the purchase flow
    /**
     * True only after setup succeeded. A failed setup, or a rejected startup query, sets it false.
     * Every buy method checks it and calls iabInit again when it is false.
     */
    private boolean iabSetupDone=false;
    /**
     * Lazy singleton. The stored context is overwritten even when the instance already exists, so
     * callers refresh it by calling get() again.
     */
    public static IabUtil get(Context ct){
        
        if(instance==null){
            instance=new IabUtil();
            
        }
        context=ct;
        return instance;
    }
    
    

  
    /**
     * Loads SKU overrides first, so the helper and listeners see the remote ids. Setup is
     * asynchronous, so iabSetupDone is still false for a buy call made right after this returns.
     */
    public  void iabInit(){

        initBuyKey();
        mHelper =new IabHelper(context, IabUtil.GOOGLE_BASE64_PUBLICK_KEY);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            
            @Override
            public void onIabSetupFinished(IabResult result) {
                
                // A failed setup leaves the helper unusable, so every buy method will show
                // unable_in_app_billing and try setup again.
                if (!result.isSuccess()) {
                    iabSetupDone=false;
                    return;
                }
                // Hooray, IAB is fully set up!
                iabSetupDone=true;
                // The startup sync runs only when no query and no purchase flow are in progress.
                if(isQueryfinished&&isPuchcaseFinished){
                    isQueryfinished=false;
                    try{
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                    }catch(IllegalStateException e){
                        StatUtils.onIabSetupError(context);
                        iabSetupDone=false;
                        
                        e.printStackTrace();
                    }
                }
               
            }
        });
       
       
    }
    
    /**
     * Startup sync of paid flags from the owned purchases. For example, an inventory holding only
     * the font plan marks the font plan and pro as paid, sets the theme and sticker plans unpaid,
     * and leaves ultimate untouched.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
               // Reset before the result checks, so a failed query still lets a later setup start
               // a new one.
               isQueryfinished=true;
           
            if (result.isFailure()) {
                return;
            }
            
            if(inventory==null){
                return;
            }
            LOG.dev(TAG,"pay result:"+result.getMessage()+"string:"+result.toString());
            
            
            // Owning the one-time pro SKU only sets pro. Nothing in this listener ever clears pro.
            boolean isPro=inventory.hasPurchase(SKU_PRO_VERSION);
           
            if(isPro){
                ActivateUtil.setProPaid(context);
            }
            
            // Each subscription plan is written in both directions, so a plan missing from the
            // inventory (for example after it lapses) is marked unpaid again.
            boolean isThemePaln=inventory.hasPurchase(SKU_THEME_PLAN);
            
            if(isThemePaln){
                ActivateUtil.setProductPaid(context, SKU_THEME_PLAN, true);
                ActivateUtil.setProPaid(context);
                LOG.dev(TAG, "theme plan purchase");
            }else{
                ActivateUtil.setProductPaid(context,SKU_THEME_PLAN , false);
            }
            
            
            boolean isFontPaln=inventory.hasPurchase(SKU_FONT_PLAN);
            if(isFontPaln){
                ActivateUtil.setProductPaid(context, SKU_FONT_PLAN, true);
                ActivateUtil.setProPaid(context);
                LOG.dev(TAG, "font plan purchase");
            }else{
                ActivateUtil.setProductPaid(context,SKU_FONT_PLAN , false);
            }
            
            boolean isStickerPaln=inventory.hasPurchase(SKU_STICKER_PLAN);
            if(isStickerPaln){
                ActivateUtil.setProductPaid(context, SKU_STICKER_PLAN, true);
                ActivateUtil.setProPaid(context);
                LOG.dev(TAG, "stikcer plan purchase");
            }else{
                LOG.dev(TAG, "*************************stikcer plan purchase false");
                ActivateUtil.setProductPaid(context,SKU_STICKER_PLAN , false);
            }
            
            // Only the positive case is handled, so a previously stored ultimate flag is kept when
            // the inventory no longer lists it.
            boolean isUltimate=inventory.hasPurchase(SKU_ULTIMATE_PLAN);
            if(isUltimate){
                ActivateUtil.setProductPaid(context, SKU_ULTIMATE_PLAN, true);
                ActivateUtil.setProPaid(context);
                LOG.dev(TAG, "ultimate plan purchase");
            }
            
            // Tells the open store and launcher screens to redraw with the new flags.
            IabUtil.this.refreshActivityView();
        
       }
   };
   
   /**
    * Used by goUpgradeByIAB. If the pro SKU is already owned it only restores the local flag.
    * Otherwise it opens a one-time purchase flow whose result goes to mPurchaseFinishedListener.
    */
   IabHelper.QueryInventoryFinishedListener mGoPurchaseProListener= new IabHelper.QueryInventoryFinishedListener() {
       
       @Override
       public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
           if (result.isFailure()) {
           return;
       }

       LOG.dev(TAG,"pay result:"+result.getMessage()+"string:"+result.toString());
       
       
           boolean isPro=inventory.hasPurchase(IabUtil.SKU_PRO_VERSION);
           if(isPro){
              ActivateUtil.setProPaid(context);
              Toast.makeText(context, R.string.success, Toast.LENGTH_LONG).show();
              IabUtil.this.refreshActivityView();
              StatUtils.onUpgradeProUser(context);
           }else if(isPuchcaseFinished){
               isPuchcaseFinished=false;
               mHelper.launchPurchaseFlow((Activity) context, SKU_PRO_VERSION, RC_REQUEST,
                       mPurchaseFinishedListener);
           }
       
   
  }
};
   
   
   /**
    * Finish handler for the pro upgrade. The flag is cleared before anything else, so a failed or
    * cancelled purchase still lets the user try again.
    */
   IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    
       public void onIabPurchaseFinished(IabResult result,Purchase purchase) 
       {                                                                                               
           Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);                     
          isPuchcaseFinished=true;
           
          if (result.isFailure()) {                                                                   
             Toast.makeText(context, R.string.error_purchasing, Toast.LENGTH_SHORT).show();
             return;                                                                                  

         }                                                                                             
         else { 
        	 LOG.dev(TAG,"pay result:"+result.getMessage()+"string:"+result.toString());
         // Only a purchase of the current pro SKU unlocks anything. A success for any other SKU is
         // ignored here.
         if (purchase.getSku().equals(SKU_PRO_VERSION))
         {                                                                              
            ActivateUtil.setProPaid(context);
             
             refreshActivityView();
             Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");                     
             Toast.makeText(context, R.string.upgrade_pro_success, Toast.LENGTH_SHORT).show();   
             StatUtils.onUpgradeProUser(context);
          }                                            
         }                                                                     
       }                                                                         
     };                            
     
     
     
    
    /**
     * Posts refresh messages to the store screen (what 0, then what 1) and to the launcher (what
     * 0). Each handler is static and is null when its screen is not alive. A new Message is built
     * for each send because a Message already queued cannot be sent again.
     */
    private void refreshActivityView() {
        //refresh store activity
        if(StoreActivity.handler != null) {
            Message callBackMsg = new Message();
            callBackMsg.what = 0;
            StoreActivity.handler.sendMessage(callBackMsg);
            callBackMsg = new Message();
            callBackMsg.what = 1;
            StoreActivity.handler.sendMessage(callBackMsg);
        }
        //refresh launcher activity
        if(LauncherActivity.handler != null) {
            Message callBackMsg = new Message();
            callBackMsg.what = 0;
            LauncherActivity.handler.sendMessage(callBackMsg);
        }
    }
   

     
     
     /**
      * Entry point for the pro upgrade. If setup is done it queries first, so an owned purchase is
      * restored instead of bought twice. Otherwise it shows a toast and restarts setup, and the
      * user has to tap again once setup finishes. The try only covers starting the query;
      * exceptions inside the later callback are not caught here.
      */
     public void goUpgradeByIAB(){
         StatUtils.goUpgradePro(context, "google");
         try{
             if(iabSetupDone){
                 mHelper.queryInventoryAsync(mGoPurchaseProListener);
             }
             else{
                 Toast.makeText(context, R.string.unable_in_app_billing, Toast.LENGTH_SHORT).show();
                 iabInit();
             }
         }catch(Exception e){
             Toast.makeText(context, R.string.unable_to_use_google_checkout, Toast.LENGTH_SHORT).show();
         }
         
     }
     
     
     
     /**
      * Pulls SKU ids and prices from MobclickAgent online config. A null or empty value keeps the
      * current field. Does nothing before get() has set a context.
      */
     public static void initBuyKey(){
     	if(context != null) {
     		
    		String upgradeBasicKey=MobclickAgent.getConfigParams(context, "upgrade_basic");
    		
    		String upgradeThemeKey=MobclickAgent.getConfigParams(context, "upgrade_theme_plan");
    		String upgradeFontKey=MobclickAgent.getConfigParams(context, "upgrade_font_plan");
    		String upgradeStickerKey=MobclickAgent.getConfigParams(context, "upgrade_sticker_plan");
    		
    	
    		String upgradeUltimateKey=MobclickAgent.getConfigParams(context, "upgrade_ultimate_plan");
    		
    		String proPrice=MobclickAgent.getConfigParams(context, "pro_plan_price");
    		String themePrice=MobclickAgent.getConfigParams(context, "theme_plan_price");
    		String fontPrice=MobclickAgent.getConfigParams(context, "font_plan_price");
    		String stikcerPrice=MobclickAgent.getConfigParams(context, "sticker_plan_price");
    		String ultimatePrice=MobclickAgent.getConfigParams(context, "ultimate_plan_price");
    		
    		LOG.dev(TAG, "buy key:"+upgradeBasicKey+","+upgradeThemeKey+","+upgradeFontKey+","+upgradeStickerKey+","+upgradeUltimateKey);
    		// All SKU overrides are applied before any price is stored, so prices are saved under
    		// the remote ids. For example, if upgrade_theme_plan is "x" and theme_plan_price is
    		// "y", price "y" is stored for product "x".
    		if(upgradeBasicKey!=null&&!upgradeBasicKey.equals("")){
    			SKU_PRO_VERSION=upgradeBasicKey;
    		}
    		
    		if(upgradeThemeKey!=null&&!upgradeThemeKey.equals("")){
    			SKU_THEME_PLAN=upgradeThemeKey;
    		}
    		if(upgradeFontKey!=null&&!upgradeFontKey.equals("")){
    			SKU_FONT_PLAN=upgradeFontKey;
    		}
    		if(upgradeStickerKey!=null&&!upgradeStickerKey.equals("")){
    			SKU_STICKER_PLAN=upgradeStickerKey;
    		}
    		
    		if(upgradeUltimateKey!=null&&!upgradeUltimateKey.equals("")){
    			SKU_ULTIMATE_PLAN=upgradeUltimateKey;
    		}
    		
    		
    		if(proPrice!=null&&!proPrice.equals("")){
    		    ActivateUtil.setProductPrice(context, SKU_PRO_VERSION, proPrice);
    		}
    		if(themePrice!=null&&!themePrice.equals("")){
    		    ActivateUtil.setProductPrice(context, SKU_THEME_PLAN, themePrice);
            }
    		if(fontPrice!=null&&!fontPrice.equals("")){
    		    ActivateUtil.setProductPrice(context, SKU_FONT_PLAN, fontPrice);
            }
    		if(stikcerPrice!=null&&!stikcerPrice.equals("")){
    		    ActivateUtil.setProductPrice(context, SKU_STICKER_PLAN, stikcerPrice);
            }
    		if(ultimatePrice!=null&&!ultimatePrice.equals("")){
    		    ActivateUtil.setProductPrice(context, SKU_ULTIMATE_PLAN, ultimatePrice);
            }
    	}
        
        
    }
     
     
     /**
      * Buys or restores a subscription given by its SKU. payKey is used both as the SKU and as the
      * key for the local paid flag. mHelper must already exist, since it is used before the setup
      * check and outside the try.
      */
     public  void buySubsPlan(final String payKey){
         // The support check only logs; the purchase is still attempted either way.
         if (!mHelper.subscriptionsSupported()) {
        	 LOG.dev(TAG, "un surport Buy subscriptions");          
         }  
         
         
         try{
             if(iabSetupDone){
                 mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                
                     public void onQueryInventoryFinished(IabResult result,
                                  Inventory inventory) {
                         
                        
                         if (result.isFailure()) {
                             return;
                         }
                        
                        LOG.dev(TAG,"pay result:"+result.getMessage()+"string:"+result.toString()+"respsonse:"+result.getResponse());
                        
                        

                        // The Purchase object is fetched only for the log line. The decision below
                        // uses hasPurchase.
                        Purchase infiniteGasPurchase=inventory.getPurchase(payKey);
                        LOG.dev(TAG, "infiniteGasPurchase:"+infiniteGasPurchase);
                        
                        boolean isProductBuy=inventory.hasPurchase(payKey);
                       
                        
                      // An owned plan marks both the plan and pro as paid and refreshes the
                      // screens without opening a flow.
                      if(isProductBuy){
                          ActivateUtil.setProductPaid(context,payKey, true);
                          ActivateUtil.setProPaid(context);
                          Toast.makeText(context, R.string.alread_paid, Toast.LENGTH_SHORT).show();
                          IabUtil.this.refreshActivityView();
                      }else if(isPuchcaseFinished){
                          isPuchcaseFinished=false;
                          // Launched as a subscription with an empty extra string. The result goes
                          // to afterBuy, which also clears isPuchcaseFinished.
                          mHelper.launchPurchaseFlow((Activity) context, payKey,
                                  ITEM_TYPE_SUBS, RC_REQUEST, 
                                  new IabHelper.OnIabPurchaseFinishedListener() {
                              
                              @Override
                              public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                  afterBuy(result, purchase,payKey);
                              }
                          }, "");
                      }
                    
                }
            });
             }
             else{
                 Toast.makeText(context, R.string.unable_in_app_billing, Toast.LENGTH_SHORT).show();
                 iabInit();
             }
         }catch(Exception e){
             Toast.makeText(context, R.string.unable_to_use_google_checkout, Toast.LENGTH_SHORT).show();
         }
         
        
     }
     
     
     
     
     /**
      * Same query-then-buy path as buySubsPlan, except the flow is launched without an item type,
      * so the SKU is bought as a one-time in-app product.
      */
     public void buyProPlan(final String payKey){
            if (!mHelper.subscriptionsSupported()) {
           	 LOG.dev(TAG, "un surport Buy subscriptions");          
            }  
            
            
            try{
                if(iabSetupDone){
                    mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    
                        public void onQueryInventoryFinished(IabResult result,
                                     Inventory inventory) {
                            
                           
                            if (result.isFailure()) {
                                return;
                            }
                           
                           LOG.dev(TAG,"pay result:"+result.getMessage()+"string:"+result.toString()+"respsonse:"+result.getResponse());
                           
                           boolean isProductBuy=inventory.hasPurchase(payKey);
                          
                           
                         if(isProductBuy){
                             ActivateUtil.setProductPaid(context,payKey, true);
                             ActivateUtil.setProPaid(context);
                             Toast.makeText(context, R.string.alread_paid, Toast.LENGTH_SHORT).show();
                             IabUtil.this.refreshActivityView();
                         }else if(isPuchcaseFinished){
                             isPuchcaseFinished=false;
                             mHelper.launchPurchaseFlow((Activity) context, payKey,
                                      RC_REQUEST, 
                                     new IabHelper.OnIabPurchaseFinishedListener() {
                                 
                                 @Override
                                 public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                     afterBuy(result, purchase,payKey);
                                 }
                             });
                         }
                       
                   }
               });
                }
                else{
                    Toast.makeText(context, R.string.unable_in_app_billing, Toast.LENGTH_SHORT).show();
                    iabInit();
                }
            }catch(Exception e){
                Toast.makeText(context, R.string.unable_to_use_google_checkout, Toast.LENGTH_SHORT).show();
            }
            
           
        }
     
     /**
      * Buys a plugin using its identify string as the SKU. The paid flag is stored under the
      * plugin's packageName, not under that SKU. A null plugin or an empty identify does nothing.
      */
     public void bugProductByIAB(final PluginTO plugin){
        if(plugin != null){
            LOG.dev(TAG, plugin.getIdentify());
        }
    	if(plugin != null && !plugin.getIdentify().equals("")){
    		final String productName=plugin.getIdentify();
    		// The click statistic is recorded before any billing check, so it also counts taps
    		// that fail setup.
    		StatUtils.onClickBtnBuyPlugin(context, plugin.packageName);
    		try{
                if(iabSetupDone){
                    mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        
                        public void onQueryInventoryFinished(IabResult result,
                                     Inventory inventory) {
                            
                           
                            if (result.isFailure()) {
                                return;
                            }
                           
                           LOG.dev(TAG,"pay result:"+result.getMessage()+"string:"+result.toString());
                           
                           boolean isProductBuy=inventory.hasPurchase(productName);
                          
                           
                         // Already owned: marks it paid and goes straight to download, with no
                         // purchase flow.
                         if(isProductBuy){
                             ActivateUtil.setProductPaid(context,plugin.packageName, true);
                             ActivateUtil.setProPaid(context);
                             Toast.makeText(context, R.string.pay_success, Toast.LENGTH_SHORT).show();
                             StatUtils.onBuyPLugin(context, productName);
                             // Only when no open popup takes the download does the data center
                             // install the plugin directly.
                             if(!startDownloadInPopup(productName)){
                                 PluginDataCenter.getInstance().install(plugin);
                             }
                         }else if(isPuchcaseFinished){
                             isPuchcaseFinished=false;
                             mHelper.launchPurchaseFlow((Activity) context, productName,
                                      RC_REQUEST, 
                                     new IabHelper.OnIabPurchaseFinishedListener() {
                                 
                                 @Override
                                 public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                     Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);                     
                                     isPuchcaseFinished=true;
                                      
                                     if (result.isFailure()) {                                                                   
                                        Toast.makeText(context, R.string.error_purchasing, Toast.LENGTH_SHORT).show();
                                        return;                                                                                  
                                    }                                                                                             
                                    else { 
                                   	 LOG.dev(TAG,"pay result:"+result.getMessage()+"string:"+result.toString());
                                    // The purchased SKU is compared with the plugin's identify. A
                                    // success for another SKU only clears the in-progress flag.
                                    if (purchase.getSku().equals(productName))
                                    {                                                                              
                                    	ActivateUtil.setProductPaid(context,plugin.packageName, true);
                                       ActivateUtil.setProPaid(context);
                                        
                                       Toast.makeText(context, R.string.pay_success, Toast.LENGTH_SHORT).show();
                                       StatUtils.onBuyPLugin(context, productName);
                                   	if(!startDownloadInPopup(productName)){
                                        PluginDataCenter.getInstance().install(plugin);
                                    }
                                     }                                            
                                    }
                                 }
                             });
                         }
                       
                   }
               });
                }
                else{
                    Toast.makeText(context, R.string.unable_in_app_billing, Toast.LENGTH_SHORT).show();
                    iabInit();
                }
            }catch(Exception e){
                Toast.makeText(context, R.string.unable_to_use_google_checkout, Toast.LENGTH_SHORT).show();
            }
    	}
        
       
    }
     
     /**
      * A plugin is bought from the store's popup, the editor's popup or a font library popup. Only
      * a showing store or editor popup can start its own download; otherwise the caller installs
      * the plugin, and a font popup follows it through the download broadcasts.
      */
     private static boolean startDownloadInPopup(String productName) {
         // The checks short-circuit. The main popup is tried only when the first popup is hidden
         // or its startDownload returned false, and false overall means the caller must install
         // the plugin.
         return (ThemeDetailsPopupWindow.isShow && ThemeDetailsPopupWindow.startDownload(productName))
                 || (ThemeDetailsPopupWindowMain.isShow && ThemeDetailsPopupWindowMain.startDownload(productName));
     }

     /**
      * Shared finish handler for both plan purchase paths. It clears the in-progress flag first,
      * logs the result, and shows error_purchasing on failure. On success it unlocks payKey and
      * pro only when the returned SKU equals payKey, then records the plan statistic and refreshes
      * the screens.
      */
     private void afterBuy(IabResult result,Purchase purchase,String payKey)                      
     {                                                                                    
        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);                     
       isPuchcaseFinished=true;
        
       LOG.dev(TAG,"pay result:"+result.getMessage()+"string:"+result.toString()+"respsonse:"+result.getResponse());
       
       // The purchase can be null, as on a failed result, so its state is logged only when one
       // exists.
       if(purchase!=null){
    	   LOG.dev(TAG, "purchase state:"+purchase.getPurchaseState());
       }
       
       if (result.isFailure()) {                                                                   
          Toast.makeText(context, R.string.error_purchasing, Toast.LENGTH_SHORT).show();
                                                                             

      }                                                                                             
      else { 
    	  LOG.dev(TAG,"pay result:"+result.getMessage()+"string:"+result.toString());
      if (purchase.getSku().equals(payKey))
      {                                                                              
         ActivateUtil.setProductPaid(context, payKey, true);
         ActivateUtil.setProPaid(context);
          
         
         Toast.makeText(context, R.string.pay_success, Toast.LENGTH_SHORT).show();
         StatUtils.onBuyProPlan(context, payKey);
        
         IabUtil.this.refreshActivityView();
      }                                            
     }                                                                     
   }                                                                         

    
    
    
}
