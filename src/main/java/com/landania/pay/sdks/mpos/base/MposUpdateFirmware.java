/*
 * Lets code in this package subclass the landicorp UpdateFirmware callback; subclasses implement
 * its methods.
 */
package com.landania.pay.sdks.mpos.base;

import com.landicorp.newminsheng.CmbcPosController;

public abstract class MposUpdateFirmware implements CmbcPosController.UpdateFirmware {
}
