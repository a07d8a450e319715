/*
 * A single eagerly created facade that holds the SDK's shared context, its default configs and the
 * current user. It forwards scan and stop to the Ble singleton and serial settings to SerialTool.
 * setContext must come first: it stores the context and then creates the Ble and platform
 * singletons.
 */
package com.melnovel.melnovel;

import android.content.Context;

import com.melnovel.melnovel.core.configs.BleConfig;
import com.melnovel.melnovel.core.configs.LogConfig;
import com.melnovel.melnovel.core.configs.SerialConfig;
import com.melnovel.melnovel.core.configs.User;
import com.melnovel.melnovel.platforms.hlw.PlatformHlw;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.platforms.welland.PlatformWl;
import com.melnovel.melnovel.platforms.lanrovio.PlatformYc;
import com.melnovel.melnovel.protocols.ble.Ble;
import com.melnovel.melnovel.protocols.serial.SerialTool;

public final class Melnovel {

    //single
    private static final Melnovel instance = new Melnovel();
    /**
     * The instance is built during class loading, so the constructor's defaults are in place
     * before any caller gets it.
     */
    public static Melnovel getSingle(){
        return instance;
    }

    //context
    private Context context;
    public void setContext(Context context){
        _setContext(context);
    }
    public Context getContext(){
        return context;
    }

    //config
    public BleConfig bleConfig;
    public SerialConfig serialConfig;
    public LogConfig logConfig;
    private Melnovel(){
        bleConfig = new BleConfig(10);
        serialConfig = new SerialConfig();
        logConfig = new LogConfig(false, false, false);

        // A default user exists from construction, so getCurrentUser gives a value before
        // setCurrentUser is ever called.
        this.currentUser = new User(0,65,0,170,70);
    }

    /**
     * The given config goes only to SerialTool; the public serialConfig field is left unchanged.
     * When usedSerial is false, the config argument is not used at all.
     */
    public void setSerialConfig(boolean usedSerial, SerialConfig serialConfig){
        if(usedSerial){
            SerialTool.getSingle().setConfig(serialConfig);
        }
        else{
            SerialTool.getSingle().close();
        }
    }

    //ble
    public void scan(){
        Ble.getSingle().scan();
    }
    public void stop(){
        Ble.getSingle().stop();
    }


    //current user
    private User currentUser;
    public void setCurrentUser(User currentUser){
        this.currentUser = currentUser;

        // Only PlatformWl is told about a user change; the other platforms are not updated here.
        PlatformWl.getSingle().updateUser(currentUser);
    }
    public User getCurrentUser(){
        return currentUser;
    }


    private void _setContext(Context context){
        // The context is assigned before the singletons below are created, so they can read it
        // through getContext while they start up.
        this.context = context;

        // These calls are made only to force each singleton to be created now; their return values
        // are dropped.
        Ble.getSingle();
        PlatformTmd.getSingle();
        PlatformWl.getSingle();
        PlatformHlw.getInstance();
        PlatformYc.getInstance();
    }


}
