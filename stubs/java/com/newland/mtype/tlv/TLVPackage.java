// Stand-in for the Newland reader SDK (not served): a TLV package of the level-2 transfer interfaces.
package com.newland.mtype.tlv;

public class TLVPackage {
}
