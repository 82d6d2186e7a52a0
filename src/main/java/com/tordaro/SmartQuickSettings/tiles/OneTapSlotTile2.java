/*
 * Supplies slot number 2 to the shared one-tap slot tile service.
 */
package com.tordaro.SmartQuickSettings.tiles;

public class OneTapSlotTile2 extends OneTapSlotTileService {

    @Override
    public int getSlotNumber() {
        return 2;
    }
}
