/*
 * Hosts the Cocos2d-x game activity and bridges Lua script calls to the Xinyd SDK for login,
 * account binding, Facebook invites and sharing, pings, event tracking, purchases and
 * head-portrait pictures. Lua calls the public static methods and passes Lua function handles.
 * Many of them move the SDK call to the UI thread with runOnUiThread, and the SDK listener then
 * queues a Runnable with runOnGLThread that calls a handle with a string and releases it. onCreate
 * caches the Wi-Fi address and initializes and starts the SDK in anonymous-only mode before the
 * SDK's own onCreate hook runs. Each lifecycle override forwards to the matching SDK hook, and
 * onResume and onPause register and clear this activity with XYDApplication.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.game168.zombie.R;
import com.game168.zombie.XYDApplication;
import com.game168.zombie.XYDUtils;
import com.game168.zombie.XYDWebView;
import com.xyd.platform.android.Constant;
import com.xyd.platform.android.Xinyd;
import com.xyd.platform.android.XinydResponse;
import com.xyd.platform.android.XinydTracking;
import com.xyd.platform.android.exception.XinydCallMethodBeforeInitException;
import com.xyd.platform.android.exception.XinydLoginException;
import com.xyd.platform.android.fb.FacebookInterface;
import com.xyd.platform.android.model.XinydUser;
import com.xyd.platform.android.newpay.request.PurchaseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;

/**
 * Lua reaches this class only through its static methods, so any state they share is kept in
 * static fields rather than on the Activity instance.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Placed between the external storage root and the package name to form the directory that
     * getAPKExpansionFile searches; the leading slash gives exactly one separator after the root
     * path.
     */
    private static final String EXP_PATH = "/Android/obb/";

    /**
     * The three handle slots are shared by every bridge method, which still records its handles
     * here. A newer call overwrites a slot before an older callback fires, so no callback reads
     * them: each calls the handles that its own call was given.
     */
    private static int luaFunctionID1 = 0;

    private static int luaFunctionID2 = 0;

    private static int luaFunctionID3 = 0;

    static String hostIPAdress = "0.0.0.0";
    private static boolean loginSceneFlag = false;

    private boolean flag = false;

    
    /**
     * Loads the library named by the "android.app.libcxx" meta-data entry before the superclass
     * loads its own libraries, so that library is already in the process when they load.
     */
    @Override
    protected void onLoadNativeLibraries() {

        // Any failure, such as missing meta-data, is only printed; super.onLoadNativeLibraries
        // still runs afterwards.
        try {
            String packageName = XYDUtils.getPackageName();
            ApplicationInfo info = getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            // getString returns null when the key is absent, and System.loadLibrary then throws a
            // NullPointerException, which the catch below absorbs.
            String libName = info.metaData.getString("android.app.libcxx");
            System.loadLibrary(libName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onLoadNativeLibraries();
    }

    /**
     * The order matters: the activity and web-view owner are registered first, orientation is
     * fixed, the address is cached, and the SDK is initialized and started before its onCreate
     * hook receives the saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        XYDApplication.setMainActivity(this);
        
        XYDWebView.setOwner(this);
        
        // The sensor variants let the device flip between the two landscape, or the two portrait,
        // orientations while keeping the one chosen by native code.
        if (nativeIsLandScape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Stored in the static field so the static getLocalIpAddress can answer without an
        // Activity instance.
        hostIPAdress = getHostIpAddress();

        
        // true selects the "anonymous_only" login mode inside xydInit.
        xydSdkInit(true);
        // A XinydCallMethodBeforeInitException from the hook is only printed; onCreate still
        // completes.
        try {
            Xinyd.xinydOnCreate(savedInstanceState);
        } catch (XinydCallMethodBeforeInitException e) {
        	e.printStackTrace();
        }
    }    

    public String getHostIpAddress() {
    WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
    //Integer 转字符
    int ip = wifiInfo.getIpAddress();
    return (ip & 0xff) + "." +
    (ip >>> 8 & 0xff) + "." +
    (ip >>> 16 & 0xff) + "." +
    (ip >>> 24 & 0xff);
    }
    
    /**
     * Returns the address cached in onCreate and does no lookup of its own.
     */
    public static String getLocalIpAddress()
    {
    
    
    return hostIPAdress;
    }

    /**
     * Initializes, then starts the SDK; any exception from startup is swallowed without logging.
     * isDirect only chooses the login mode passed to Xinyd.init.
     */
    public static void xydSdkInit(boolean isDirect)
    {
        // Only isDirect varies between calls; the game ID, language, platform, app credentials and
        // debug flag are fixed here.
        xydInit(118,"en_EN",29,"YOUR_APP_ID","YOUR_APP_SECRET",true,isDirect);
        try {
        	xydStartup();

		} catch (Exception e) {
			
		}
    }
    
    public static void xydDirectIn()
    {
    	
    }
    
    /**
     * Login runs on the UI thread. A successful login sends the token to the first handle and then
     * the SID to the second. As in xydNewLogin, a failure sends the message, "exception" or the
     * code to the third handle.
     */
    public static void showLoginView(final int luaFunctionId1, final int luaFunctionId2, final int luaFunctionId3)
    {
        // Records the handles in the shared slots; the callbacks below use the final parameters
        // luaFunctionId1 to luaFunctionId3 instead.
        loginSceneFlag = true;
        luaFunctionID1 = luaFunctionId1;
        luaFunctionID2 = luaFunctionId2;
        
        ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                try {
                	// The SDK callbacks may come on a thread other than the GL thread, so each one
                	// queues its Lua call with runOnGLThread.
                	Xinyd.showLoginView(true, new Xinyd.XydLoginListener() {

            			@Override
            			public void onFail(int errorCode, final String message) {
            				Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            				// Lua must be called on the GL thread, where the Lua state runs; the
            				// failure message is captured as a final parameter so the Runnable can
            				// use it later.
            				act.runOnGLThread(new Runnable() {
            					public void run() {
            						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId3, message);
            						// Each handle is called once and then released, which frees
            						// its entry in the bridge's registry.
            						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId3);
            					}
            				});
            			}

            			@Override
            			public void onException(XinydLoginException e) {
            				Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            				act.runOnGLThread(new Runnable() {
            					public void run() {
            						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId3, "exception");
            						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId3);
            					}
            				});
            			}

            			@Override
            			public void onComplete(XinydResponse response, final XinydUser user) {
            				    // Declared final so the Runnable in the failure branch can capture
            				    // it and report the raw SDK code, for example "4411", rather than
            				    // the mapped -1.
            				    final int new_retcode = response.getShortErrorCode();

            				    Log.e("login retcode", String.valueOf(new_retcode));
            				    
            			        // Only code 0 counts as success. Every other code becomes -1 and
            			        // goes to the third handle.
            			        int old_retcode = 0;
            			        switch(new_retcode) {
            			        case 0:
            			            old_retcode = 0;
            			            break;
            			        default:
            			            old_retcode = -1;
            			            break;
            			        }
            				if(old_retcode==0){
            		            Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            		            act.runOnGLThread(new Runnable() {
            		                                      
            		                          public void run() {
                                            // The token call is made before the SID call, and both
                                            // are made before either handle is released, so Lua
                                            // receives them in that order.
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId1, user.getSession().getToken());
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId2, user.getSession().getSID());
                                            
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId1); 
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId2); 
            		                          }
            		          });
                                    }
            				else {
            					Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            					act.runOnGLThread(new Runnable() {
            						public void run() {
            							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId3, String.valueOf(new_retcode));
            							Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId3);
            						}
            					});
            				}
            			}
            		},true);
                } catch (Exception e) {
                	// Catches anything thrown by showLoginView itself, including the before-init
                	// exception, and reports it exactly like onException.
                	Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
                	act.runOnGLThread(new Runnable() {
                		public void run() {
                			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId3, "exception");
                			Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId3);
                		}
                	});
                }
            }});
    }
    
    /**
     * Builds the SDK configuration. Any exception, including a missing meta-data bundle, is
     * printed and Xinyd.init is then skipped.
     */
    public static void xydInit(int gameID, String lang,int platform,String appID,String appSecret,boolean debugMode,boolean isDirect)
    {   
        try {
        	// Takes the package that owns the R.id.resourceid resource, which is passed to
        	// Xinyd.init together with the package name from XYDUtils.
        	String resourcePackageName = XYDApplication.getAppContext().getResources().getResourcePackageName(R.id.resourceid);
        	ApplicationInfo info = getContext().getPackageManager().getApplicationInfo(XYDUtils.getPackageName(), PackageManager.GET_META_DATA);
        	info.metaData.getString("android.app.googleplaykey");
        	
        	// Worked example: isDirect = true gives "anonymous_only", and isDirect = false leaves
        	// "normal".
        	String myMode = "normal";
        	if(isDirect)
        	{
        		myMode = "anonymous_only";
        	}
            // getContext() is cast to Activity, so this needs the running Cocos2dx activity;
            // onCreate calls it after super.onCreate.
            Xinyd.init(((Activity)getContext()), gameID, lang, platform, appID, appSecret, debugMode, myMode,XYDUtils.getPackageName(), resourcePackageName);
        } catch (Exception e) {
  
        	e.printStackTrace();
        }
    }
    
    /**
     * Startup with only the before-init exception handled, which is printed.
     */
    public static void xydStartup()
    {
    	try {
			Xinyd.startup();
		} catch (XinydCallMethodBeforeInitException e) {
			
			e.printStackTrace();
		}
    }

    /**
     * Passes the server ID unchanged; a before-init exception is printed and nothing else happens.
     */
    public static void xydSelectServer(int serverID)
    {
    	try {
			Xinyd.selectServer(serverID);
		} catch (XinydCallMethodBeforeInitException e) {
			
			e.printStackTrace();
		}
    }
    
    /**
     * Asks the SDK which third-party account types the current user is bound to, and reduces the
     * reply to a single flag for Lua.
     */
    public static void xydGetBinded( final int luaFunctionId1)
    {
    	luaFunctionID1 = luaFunctionId1;
    	try {
    		Xinyd.getCurrentUserBindedTpTypes(new Xinyd.GetBindedTpTypesListener() {
                
    	        @Override
    	        public void onFailed(int errorCode, String message) {
    	            
    	        }
    	        
    	        @Override
    	        public void onComplete(final String bindInfo) {
    	        	Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();

            		act.runOnGLThread(new Runnable() {

            		public void run() {


                	// The flag is computed on the GL thread; Lua receives "" or "1", never the raw
                	// bind information.
                	String bindType = "";
    	        	Log.e("xydGetBinded", bindInfo);
    	        	// Any reply longer than two characters counts as bound: a reply of length 2
    	        	// gives "", and one of length 6 gives "1".
    	        	if(bindInfo.length()>2)
    	        	{
    	        		bindType = "1";
    	        	}
    	 
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId1, bindType);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId1);
            		}
            		});

    	        }
    	    });
    	} catch (XinydCallMethodBeforeInitException e) {
    		e.printStackTrace();
    	}
  
    }
    
    /**
     * Binds the current account to Facebook or Google; success goes to the first handle and a
     * failure message to the second.
     */
    public static void xydBinding( boolean isFB,final int luaFunctionId1, final int luaFunctionId2)
    {
    	luaFunctionID1 = luaFunctionId1;
    	luaFunctionID2 = luaFunctionId2;
    	
    	 
    	try {
    		// Worked example: isFB = true sends "fb", and isFB = false sends "google".
    		String tpType = "google";
    		if(isFB)
    		{
    			tpType = "fb";
    		}
    		Xinyd.tpBind(tpType,new Xinyd.TpBindListener() {

    			@Override
    			public void onFailed(int errorCode, final String message, String extraMessage) {
    				Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();

            		act.runOnGLThread(new Runnable() {

            		public void run() {
            		// The SDK failure text is passed through unchanged and the second handle is
            		// released.
            		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId2, message);
            		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId2);
            		}

            		});
    			}

    			@Override
    			public void onException(int errorCode, Exception e) {

    			}

    			@Override
    			public void onComplete(final String bindInfo) {

    				Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();

            		act.runOnGLThread(new Runnable() {

            		public void run() {
            		
                	
                	Log.e("xydBinding", bindInfo);
            		// Lua receives only an empty string as the success signal; the bind
            		// information is only logged.
            		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId1, "");
            		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId1);
            		}
            		});
    			}

    		});

    	
    	} catch (XinydCallMethodBeforeInitException e) {
    		e.printStackTrace();
    	}
        
    }

    /**
     * Not wrapped in a try block, so Xinyd.createPlayer declares no checked exception.
     */
    public static void xydCreatePlayer(int serverID,String playerID, String playerName)
    {
    	Xinyd.createPlayer(serverID,playerID, playerName);
    }
    
    /**
     * Each non-null argument fills one fixed slot from af_param_1 to af_param_6, and null
     * arguments add no key. Example: uid = "7" with all others null sends a map holding only
     * af_param_1 = "7".
     */
    public static void tracking(String event_name,String uid,String server_id,String player_id,String player_name,String player_lev,String extras) {
    	Map<String, Object> map = new HashMap<String, Object>();
		Log.e("aaa", "tracking");
		if (uid != null) {
			map.put("af_param_1", uid);
		}
		if (server_id != null) {
			map.put("af_param_2", server_id);
		}
        if(player_id != null)	{
			map.put("af_param_3", player_id);
		}
		if (player_name != null) {
			map.put("af_param_4", player_name);
		}
        if(player_lev != null)	{
			map.put("af_param_5", player_lev);
		}
		if (extras != null) {
			map.put("af_param_6", extras);
		}
		XinydTracking.tracking(event_name, map);
	}
    
    /**
     * Checks on the UI thread whether the current account is bound to Facebook, and reports a
     * mapped code to Lua as a string.
     */
    public static void xydIsBindToFb(final int luaFunctionId)
	{    	
    	((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                
    		Xinyd.isUidBindToFb(getContext(), new FacebookInterface.FbIsBindListener()
    		{
    			@Override
    		    public void onComplete(final XinydResponse xydResponse)
    			{
         		   Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
         		   act.runOnGLThread(new Runnable() {
         		   public void run() {

         			   int retCode = xydResponse.getShortErrorCode();
         			   int old_retcode = 0;
         			   // Mapping: 0 stays 0, 331 becomes -2, 8512 becomes -4, and every other code
         			   // becomes -1; for example 8512 reaches Lua as "-4".
         			   switch(retCode) 
         			   {
         			   case 0:
         				  old_retcode = 0;
         				  break;
         			   case 331:
         				  old_retcode = -2;
         				  break;
         			   case 8512:
         				  old_retcode = -4;
          				  break;
         			   default:
         				  old_retcode = -1;
         				  break;
         			   }
         			   String retCodeString = String.valueOf(old_retcode);

         			   Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, retCodeString);
         			   Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
         		   }
       		   });
    				
    		    }
    		});
    		
                
                
            }});
	}              
    	
    /**
     * Starts Facebook binding on the UI thread and reports the mapped result code to
     * luaFunctionId.
     */
    public static void xydFBBind(final int luaFunctionId, final int luaLoginFunctionId)
	{
    	((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
    	Xinyd.bind(getContext(), new FacebookInterface.OnBindCompleteListener(){
			@Override
			public void onComplete(final XinydResponse xydResponse) {
        		   Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        		   act.runOnGLThread(new Runnable() {
        		   public void run() {
					   
					   int retCode = xydResponse.getShortErrorCode();

	                   int old_retcode = 0;

	                   // Mapping: 0 to 0, 4411 to 4, 4412 to 5, 4414 to 2, 8496 to -3, and 4413 or
	                   // any other code to -1. Example: 4414 reaches Lua as "2".
	                   switch (retCode) {
	                   case 0:
	                       old_retcode = 0;
	                       break;
	                   case 4411:
	                       old_retcode = 4;
	                       break;
	                   case 4412:
	                       old_retcode = 5;
	                       break;
	                   case 4413:
	                       old_retcode = -1;
	                       break;
	                   case 4414:
	                       old_retcode = 2;
	                       break;
       			   case 8496:
      				  old_retcode = -3;
       				  break;
	                   default:
	                       old_retcode = -1;
	                       break;
	                   }

	                   String retCodeString = String.valueOf(old_retcode);

       			   Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, retCodeString);
       			   Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
        		   }
        		   });
			}
		});
		


              }});
	}
    /**
     * Stops the SDK ping on the UI thread and calls no Lua handle.
     */
    public static void xydShutdownPing()
    {
    	((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
    		Xinyd.shutdownPingAction();
            }});
    }
    
    
    
    /**
     * Returns the main expansion file path when it exists and otherwise "". Example: version code
     * 12 and package p give <storage>/Android/obb/p/main.12.p.obb.
     */
    public static String getAPKExpansionFile() {
        String packageName = XYDUtils.getPackageName();
        int mainVersion = XYDUtils.getVersionCode();

        // "" is returned when external storage is not mounted, the directory is missing, the
        // version code is 0 or below, or the path is not a regular file.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
        {
            File root = Environment.getExternalStorageDirectory();

            File expPath = new File(root.toString()+EXP_PATH+packageName);
            if(expPath.exists())
            {
                if ( mainVersion > 0 ) {
                    // expPath is a File, so concatenation uses its path string; only the "main."
                    // file is checked.
                    String strMainPath = expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb";
                    File main = new File(strMainPath);
                    if ( main.isFile() ) {
                        return strMainPath;
                    }
                }

            }
        }
        return "";
    }

    public static void xydInviteFBFriends(String friendFBIDs,int luaFunctionId,int gameSource, String msg)
    {

    	
    	List<String> selectedIDs = new ArrayList<String>();
    	String ids = friendFBIDs;
    	// Each entry is a three-digit length prefix followed by the ID itself
    	while(ids.length()>3)
    	{
    		// Worked example: "003abc00212" reads 3 and takes "abc", then reads 2 and takes "12",
    		// giving ["abc", "12"]. A remainder of three characters or fewer is dropped, a
    		// non-numeric prefix throws NumberFormatException, and a length past the end throws
    		// StringIndexOutOfBoundsException.
    		int size = Integer.valueOf(ids.substring(0, 3));
    		ids = ids.substring(3);
    		String id = ids.substring(0, size);
    		selectedIDs.add(id);
    		ids = ids.substring(size);
    	}
    	
    	// Copied into a final array because the SDK invite takes a String[] and the UI-thread
    	// Runnable can only capture final locals.
    	final String[] selected = new String[selectedIDs.size()]; 

    	  for(int k=0; k<selectedIDs.size(); k++)
    	  {
    		  selected[k] = selectedIDs.get(k);
	  	  }
    	
    	
  	((Activity) getContext()).runOnUiThread(new Runnable() {
          
  		  public void run() {
                 // Runs the invite dialog on the UI thread with the parsed IDs and the message;
                 // the listener reports the result to luaFunctionId.
                 Xinyd.invite(Cocos2dxActivity.getContext(), new FacebookInterface.InviteCompleteListener() {
					@Override
					public void onComplete(XinydResponse xydResponse,
							final List<String> selectedFriendIDs) {
		        		Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		        		act.runOnGLThread(new Runnable() {
		        		public void run() {
		        		// The friends returned by the SDK are joined with "&", for example ["a",
		        		// "b"] becomes "a&b"; a null list leaves it empty.
		        		String friendFBIDsString = "";
		        		if(selectedFriendIDs != null)
		        		{
		        			
		        			for(int m=0; m<selectedFriendIDs.size(); m++)
		        			{
		        				if(m>0)
		        				{
		        			 		friendFBIDsString = friendFBIDsString.concat("&");
		        				}
		        				
		        				String idString = selectedFriendIDs.get(m);
		        				
		        				friendFBIDsString = friendFBIDsString.concat(idString);
		        				
		        				
		        			}
		        		}
		                
		        		int retCode = xydResponse.getShortErrorCode();
		                int old_retcode = 0;
		                // Mapping: 0 stays 0, 346, 4445 and 4446 become 2, and every other code
		                // becomes -1.
		                switch(retCode) {
		                case 0:
		                    old_retcode = 0;
		                    break;
                			case 346:
		                	old_retcode = 2;
		                	break;
                			case 4445:
		                	old_retcode = 2;
		                	break;
                			case 4446:
		                	old_retcode = 2;
		                	break;
		                default:
		                    old_retcode = -1;
		                    break;
		            }
		            String retString = String.valueOf(old_retcode);
		            // Lua receives "code:ids", for example "0:a&b", or "-1:" when no friends come
		            // back.
		            retString =retString.concat(":").concat(friendFBIDsString);
		    		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,retString);
		    		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
		    		
		    						
						
		        		}
		        		});

						
					}
					
				}, selected,msg);

		
            }});
  	
  	

    }
    /**
     * Login through the SDK's login flow. On a zero code the token goes to the first handle and
     * the SID to the second, in that order.
     */
    public static void xyLogin(final int luaFunctionId1,final int luaFunctionId2)
    {
        loginSceneFlag = true;
        luaFunctionID1 = luaFunctionId1;
        luaFunctionID2 = luaFunctionId2;
        
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
            	try {
            		Xinyd.login(new Xinyd.XydLoginListener() {
                		
            			@Override
            			public void onFail(int errorCode, String message) {
      
              					
            			}
            			
            			@Override
            			public void onException(XinydLoginException exceptionData) {
      
            			}  
                        @Override
           			public void onComplete(XinydResponse response, final XinydUser user) {
            						int new_retcode = response.getShortErrorCode();
                           				         			   
            						Log.e("login retcode", String.valueOf(new_retcode));
            						
            						int old_retcode = 0;
            						switch(new_retcode) {
            						case 0:
            							old_retcode = 0;
            							break;
            						default:
            							old_retcode = -1;
            							break;
            						}
            						
            						if(old_retcode==0){
            							
       		        		   Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
       		        		   act.runOnGLThread(new Runnable() {
       		        		   
       		                 public void run() {
                                   Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId1, user.getSession().getToken());
                                   Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId2, user.getSession().getSID());
                                   
                                   Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId1); 
                                   Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId2); 
       		                 }
       		          });
                                           }
         			}	
         		},true);
         		} catch (Exception e) {
         		}
            		
            }});
    	  	
    }
    
    public static void xydPing(String urls, boolean isGameClicked,final int luaFunctionId1)
    {
        // split takes a regular expression, so the bar is escaped; without the escape the string
        // would be split between every character. Example: "a|b" becomes ["a", "b"].
        final String[] urlsAttr = urls.split("\\|");
        luaFunctionID1 = luaFunctionId1;
        
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                try {	
                    // Sends the ping addresses and the click flag to the SDK; the JSON result
                    // reaches Lua as text through the single handle.
                    Xinyd.reportMessageToBackupPlatformWithPingAddress(urlsAttr, isGameClicked, new Xinyd.OnReportPingResultListener() {
                        @Override
                        public void onComplete(JSONArray result) {
                        	// Converted to a string before queuing, so the GL-thread Runnable
                        	// holds only a String.
                        	final String attr = result.toString();
        		            Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        		            act.runOnGLThread(new Runnable() {
        		                                      
        		                          public void run() {
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId1,attr);
                                                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId1); 
        		                          }
        		          });
                        }
                    });
                } catch (Exception e) {
                }
            }});
 
    }
    
    /**
     * Passes one message, URL and port to the SDK on the UI thread; no Lua handle is involved.
     */
    public static void xydPingOne(final String message, final String url, final String port)
    {

        
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                try {
                	Xinyd.reportMessageToBackupPlatformWithPingAddress(message,url,port);
        			} catch (XinydCallMethodBeforeInitException e) {
        				e.printStackTrace();
        			}
            }});
 
    }
    
    /**
     * Success sends the token to the first handle and the SID to the second. onFail sends the
     * message to the third handle. onException, or login throwing, sends "exception" to the third
     * handle. A non-zero code sends that code as a decimal string to the third handle. Only the
     * handles that were called are released.
     */
    public static void xydNewLogin(final int luaFunctionId1,final int luaFunctionId2,final int luaFunctionId3)
    {
        loginSceneFlag = true;
        luaFunctionID1 = luaFunctionId1;
        luaFunctionID2 = luaFunctionId2;
        // Unlike the other login methods, all three slots are filled here.
        luaFunctionID3 = luaFunctionId3;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                try {
                	Xinyd.login(new Xinyd.XydLoginListener() {
                		
        			@Override
        			public void onFail(final int errorCode, final String message) {
        				Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
      		            act.runOnGLThread(new Runnable() {
      		                                      
      		                          public void run() {
      		                        	  Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId3, message);
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId3);
      		                          }
      		          });
          					
        			}
        			
        			@Override
        			public void onException(final XinydLoginException exceptionData) {
        				Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
      		            act.runOnGLThread(new Runnable() {
      		                                      
      		                          public void run() {
      		                        	  Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId3, "exception");
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId3);
      		                          }
      		          });
            				
        			}  
                    @Override
       			public void onComplete(XinydResponse response, final XinydUser user)
        		{
        					    final int new_retcode = response.getShortErrorCode();
        					    // Final and assigned once in each switch branch, so the compiler
        					    // can prove it is set before the test below.
        					    final int old_retcode;
        					    Log.e("login retcode", String.valueOf(new_retcode));
        						
        						switch(new_retcode) {
        						case 0:
        							old_retcode = 0;
        							break;
        						default:
        							old_retcode = -1;
        							break;
        						}
        						
        						if(old_retcode==0){
        						
   		        		   Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
   		        		   act.runOnGLThread(new Runnable() {
   		        		   
   		            	
		                 public void run() {
                               Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId1, user.getSession().getToken());
                               Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId2, user.getSession().getSID());
                               
                               Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId1); 
                               Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId2); 
		                 }
		          });
                                  // Called only on success, right after the Lua calls are queued;
                                  // runOnGLThread only queues, so this does not wait for Lua to
                                  // receive the token and SID.
                                  PurchaseRequest.initPayParams("google");       		          
                                       }
                         
                             else
                                     {
                            	 Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
  		        		         act.runOnGLThread(new Runnable() {
   		        		   
   		            	
		                 public void run() {
		
		            	 Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId3, String.valueOf(new_retcode));
 
                         Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId3);
		                 }
		          });
                             }
    			}	
    		},true);
    		} catch (Exception e) {
    			Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
    			act.runOnGLThread(new Runnable() {
    				public void run() {
    					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId3, "exception");
    					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId3);
    				}
    			});
    		}
    		
        }});

    }
    //Facebook share
    public static void fbShare(final int luaFunctionId1, String desc, String link, String title, String img)
    {
    	luaFunctionID1 = luaFunctionId1;
    	// Called directly on the caller's thread, not in a try block, so Xinyd.fbShare declares no
    	// checked exception.
    	Xinyd.fbShare(getContext(), desc, link, title, img, new FacebookInterface.OnFbPublishListener(){
			@Override
			public void onComplete(final XinydResponse fbResponse) {
   		       
				
   		          Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
   		          act.runOnGLThread(new Runnable() {
   		                        
   		        public void run() {
   		  
				int old_retcode = 0;
				// Every non-zero code maps to -1, and only a zero code queues the call that sends
				// "" to the handle.
				switch (fbResponse.getShortErrorCode()) {
				case 0:
					old_retcode = 0;
					break;
				default:
					old_retcode = -1;
					break;
				}
				if(old_retcode==0){
		  		   act.runOnGLThread(new Runnable() {
		  		   
		      	
                public void run() {
                               Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId1, "");
                                
                               Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId1); 
                         }
                });
                       }
				}
   		 }); 
			}
    		
    	});
    	
    }

	/**
	 * Forwards the link and ID to the SDK; a before-init exception is printed and ignored.
	 */
	public static void fbPraise(String link, String id){
    	try {
    		Xinyd.showFacebookPlatform(link,id);
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}	
    }

    /**
     * The server and channel IDs are sent as decimal strings, for example serverID 3 becomes "3",
     * together with the gift bag, name and price; the other text arguments are empty strings.
     */
    public static void xydNewPurchase(final int channelID,final int serverID,final boolean isOn,final int luaFunctionID,final String giftbagID,final boolean isDouble,final String price,final String name) {

    	Xinyd.transversalPay(Constant.activity, String.valueOf(serverID), giftbagID, name, price, "", "", isOn, isDouble, String.valueOf(channelID), "");
    	
    }
    
    public static void xydPurchases(final int channelID,final int serverID,final boolean isOn,final int luaFunctionID,final boolean isNormalMode,final String packageIDStr,final String newIDStr) {

    	// "12|34" gives [12, 34]. An empty string splits into one empty element, so the guard
    	// skips Integer.valueOf("") and packageIDs stays [0].
    	String[] packageIDStrs = packageIDStr.split("\\|");
    	final int[] packageIDs = new int[packageIDStrs.length];
    	if(!packageIDStr.equals(""))
    	{
    		for(int i = 0;i<packageIDStrs.length;i++)
    		{
    			Log.e("packageIDStrs[i] =", packageIDStrs[i]);
    			// A non-numeric entry throws NumberFormatException on the calling thread, before
    			// anything is posted to the UI thread.
    			packageIDs[i] = Integer.valueOf(packageIDStrs[i]);
    			Log.e("packageIDs[i] =", String.valueOf(packageIDs[i]));
    		}
    	}
    	
    	final int[] newIDs;
    	String[] newIDStrs = newIDStr.split("\\|");
    	newIDs = new int[newIDStrs.length];
    	if(!newIDStr.equals(""))
    	{
    		for(int i = 0;i<newIDStrs.length;i++)
    		{
    			Log.e("newIDStrs[i] =", newIDStrs[i]);
    			newIDs[i] = Integer.valueOf(newIDStrs[i]);
    			Log.e("newIDs[i] =", String.valueOf(newIDs[i]));
    		}
    	}
    	final JSONArray jsonarray;
    	// The new IDs reach the SDK as JSON text: "5|6" becomes "[5,6]" and an empty string gives
    	// "[]".
    	jsonarray = new JSONArray();
    	if(!newIDStr.equals(""))
    	{
    		for(int i = 0;i<newIDStrs.length;i++)
    		{
    			Log.e("newIDStrs[i] =", newIDStrs[i]);
    			jsonarray.put(Integer.valueOf(newIDStrs[i]));
    			Log.e("newIDs[i] =", String.valueOf(newIDs[i]));
    		}
    	}
    	
    	
    	
    	((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                try {
					// Only the package IDs and the JSON text are passed; the two null arguments
					// and the fixed true are sent unchanged.
					Xinyd.doPurchase(Cocos2dxActivity.getContext(), String.valueOf(channelID),String.valueOf(serverID), isOn, true, null, packageIDs, null, jsonarray.toString());
				} catch (XinydCallMethodBeforeInitException e) {
					e.printStackTrace();
				}       
    	    }});     
   }
    
    /**
     * Parses and logs each "|"-separated ID in the same way as xydPurchases; a non-numeric entry
     * throws NumberFormatException.
     */
    public static void xydPurchaseFinish(String newIDStr) {
    	
    	final int[] newIDs;
    	String[] newIDStrs = newIDStr.split("\\|");
    	newIDs = new int[newIDStrs.length];
    	if(!newIDStr.equals(""))
    	{
    		for(int i = 0;i<newIDStrs.length;i++)
    		{
    			Log.e("newIDStrs[i] =", newIDStrs[i]);
    			newIDs[i] = Integer.valueOf(newIDStrs[i]);
    			Log.e("newIDs[i] =", String.valueOf(newIDs[i]));
    		}
    	}

   }
    /**
     * onNoSDCard and onFailed send "FALSE", onComplete the path, each on the GL thread.
     */
    public static void xydPickupGallery(final int gameCodeOfHead,final int luaFunctionID){

    	// Not wrapped in a try block, so pickupGallery declares no checked exception; each outcome
    	// calls luaFunctionID once and then releases it.
    	Xinyd.pickupGallery(gameCodeOfHead, new Xinyd.OnHeadPortraitListener() {
			
			@Override
			public void onNoSDCard() {
	            Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
	            act.runOnGLThread(new Runnable() {
	                          public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionID,"FALSE");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionID);
	                          }
	          });
				
			}
			
			@Override
			public void onFailed() {
	            Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
	            act.runOnGLThread(new Runnable() {
	                          public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionID,"FALSE");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionID); 
	                          }
	          });
				
				
			}
			
			@Override
			public void onComplete(final String path) {
	            Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
	            act.runOnGLThread(new Runnable() {
	                                      
	                          public void run() {
	                        	  Log.i("onComplete path =", path);
	               	            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionID,path);
	                             
	                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionID); 
	                          }
	          });
				
				
			}
		});
      
    }
    
    /**
     * Same contract as xydPickupGallery, but the picture comes from the camera: "FALSE" for no SD
     * card or failure, and the file path on success.
     */
    public static void xydTakePhoto(final int gameCodeOfHead,final int luaFunctionID){

    	Xinyd.takePhoto(gameCodeOfHead, new Xinyd.OnHeadPortraitListener() {
			
			@Override
			public void onNoSDCard() {
	            Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
	            act.runOnGLThread(new Runnable() {
	                          public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionID,"FALSE");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionID);
	                          }
	          });
				
			}
			
			@Override
			public void onFailed() {
	            Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
	            act.runOnGLThread(new Runnable() {
	                          public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionID,"FALSE");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionID);
	                          }
	          });
				
				
			}
			
			@Override
			public void onComplete(final String path) {

	            Cocos2dxActivity act = (Cocos2dxActivity)Cocos2dxActivity.getContext();
	            act.runOnGLThread(new Runnable() {
	                                      
	                          public void run() {
	                        	  Log.i("onComplete path =", path);
	               	            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionID,path);
	                             
	                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionID); 
	                          }
	          });
				
				
			}
		});
      
    }
    
       
    /**
     * The superclass handles the result first, then the SDK gets the same request code, result
     * code and intent unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
			Xinyd.xinydOnActivityResult(requestCode, resultCode, data);
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
    }

    /**
     * Returns 0; nothing in this class varies it.
     */
    public static int getChannel(){

        return 0;
    }
    /**
     * Re-registers this activity as main; with onPause clearing it, XYDApplication holds null from
     * pause until the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
			Xinyd.xinydOnResume();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
        Log.e("aaa", "Main activity onResume");
        XYDApplication.setMainActivity(this);

    }
    
    /**
     * The SDK pause hook runs before the registration is cleared.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
			Xinyd.xinydOnPause();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
        Log.e("aaa", "Main activity onPause");
        XYDApplication.setMainActivity(null);
    }
    /**
     * Forwards the restart to the SDK; a before-init exception is printed only.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        try {
			Xinyd.xinydOnRestart();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
        Log.e("aaa", "Main activity onRestart");
    }
    
    /**
     * Forwards the start to the SDK after the superclass has handled it; a before-init exception
     * is printed only.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
			Xinyd.xinydOnStart();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
        Log.e("aaa", "Main activity onStart");
    }
    
    /**
     * Forwards the stop to the SDK after the superclass has handled it; a before-init exception is
     * printed only.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
			Xinyd.xinydOnStop();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
        Log.e("aaa", "Main activity onStop");
    }

    /**
     * The new intent is forwarded to the SDK after the superclass receives it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
			Xinyd.xinydOnNewIntent(intent);
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Implemented in the native game library; onCreate reads it to choose the screen orientation.
     */
    private static native boolean nativeIsLandScape();
    private static native boolean nativeIsDebug();
    private static native void nativeOnJavaException(String message);
}
