/*
 * Supplies slot number 5 to the shared one-tap slot tile service.
 */
package com.tordaro.SmartQuickSettings.tiles;

public class OneTapSlotTile5 extends OneTapSlotTileService {

    @Override
    public int getSlotNumber() {
        return 5;
    }
}
