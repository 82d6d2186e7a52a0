/*
 * Supplies slot number 3 to the shared one-tap slot tile service.
 */
package com.tordaro.SmartQuickSettings.tiles;

public class OneTapSlotTile3 extends OneTapSlotTileService {

    @Override
    public int getSlotNumber() {
        return 3;
    }
}
