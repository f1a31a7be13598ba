/*
 * Chooses the MposHelper implementation for a model constant by exact string match; any other
 * value, including null or a full device name, gives null.
 */
package com.landania.pay.sdks.mpos.base;

import com.landania.pay.sdks.invoke.BusinessData;

public class MposHelperFactory {
    public static MposHelper getMposHelperInstance(String model) {
        MposHelper mposHelper = null;
        if (MposConnectHelper.M35MODEL.equals(model)) {
            mposHelper = new LandiMposHelper(MposConnectHelper.M35MODEL, true);
        } else if (MposConnectHelper.M36MODEL.equals(model)) {
            // For M36MODEL only, BusinessData's print flag sets the second constructor argument:
            // flag 1 passes false, any other value true; every other model passes true.
            int landiMposPrintFlag = BusinessData.getInstance().getLandiMposPrintFlag();
            if(landiMposPrintFlag ==1){
                mposHelper = new LandiMposHelper(MposConnectHelper.M36MODEL,false );
            }else{
                mposHelper = new LandiMposHelper(MposConnectHelper.M36MODEL,true );
            }
        } else if (MposConnectHelper.M35FMODEL.equals(model)) {
            mposHelper = new LandiMposHelper(MposConnectHelper.M35FMODEL, true);
        } else if (MposConnectHelper.ME30MODEL.equals(model)) {
            mposHelper = new NewlandMposHelper(MposConnectHelper.ME30MODEL, true);
        } else if (MposConnectHelper.ME31MODEL.equals(model)) {
            mposHelper = new NewlandMposHelper(MposConnectHelper.ME31MODEL, true);
        } else if (MposConnectHelper.D180MODEL.equals(model)) {
            mposHelper = new PaxMposHelper(MposConnectHelper.D180MODEL, true);
        }
        return mposHelper;

    }
}
