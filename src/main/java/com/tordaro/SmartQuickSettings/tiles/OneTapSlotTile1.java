/*
 * Supplies slot number 1 to the shared one-tap slot tile service.
 */
package com.tordaro.SmartQuickSettings.tiles;

public class OneTapSlotTile1 extends OneTapSlotTileService {

    @Override
    public int getSlotNumber() {
        return 1;
    }
}
