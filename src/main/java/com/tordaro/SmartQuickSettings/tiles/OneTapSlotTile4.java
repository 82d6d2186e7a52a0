/*
 * Supplies slot number 4 to the shared one-tap slot tile service.
 */
package com.tordaro.SmartQuickSettings.tiles;

public class OneTapSlotTile4 extends OneTapSlotTileService {

    @Override
    public int getSlotNumber() {
        return 4;
    }
}
