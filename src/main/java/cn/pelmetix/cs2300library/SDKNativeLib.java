/*
 * Declares the native calls of the SDK and loads the library ndkcs2300native-lib when the class is
 * first initialized, after looking up the exportSample class and ignoring any failure of that
 * lookup; cs2300SDK drives a check through these calls.
 */
package cn.pelmetix.cs2300library;

import cn.pelmetix.cs2300library.model.exportSample;

/**
 * ndk方法调用封装类
 */
class SDKNativeLib {

    static final String TAG = "SDKNativeLib";

    static {
        try{
            Class.forName("cn.pelmetix.cs2300library.model.exportSample");
        }
        catch (Exception exception){

        }
        System.loadLibrary("ndkcs2300native-lib");
    }


    native void initCore();

    native void disPoseall();

    native String queryMachineID();

    native short querySOC();

    native short startWBCCheck();

    native short processPluseData(int age, int agemonth, int agedays);

    native exportSample getWBCCheckdata(int rs);

    native boolean resetMachine();

}
