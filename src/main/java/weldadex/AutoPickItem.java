package weldadex;

import model.MapItem;

import ui.Menu;

import plugin.Char;
import plugin.GameCanvas;
import plugin.GameScr;
import plugin.Res;
import plugin.Service;

public class AutoPickItem extends Thread {

    private long timeTickPickItem;

    // Nearest item within range that belongs to this character, to nobody, or has template 77
    public MapItem minItemMap() {
        Menu vItemMap = GameScr.vItemMap();
        MapItem item = (MapItem) vItemMap.elementAt(0);
        int i = 0;
        int distan = 100;
        while (i < GameScr.vItemMap().size()) {
            MapItem localItem = (MapItem) vItemMap.elementAt(i);
            int distan2 = Res.distance(Char.cX(), Char.cY(), localItem.x, localItem.y);
            if (localItem.playerId == Char.charID() || localItem.playerId == -1 || localItem.template.id == 77) {
                if (distan2 < 100 && distan2 < distan) {
                    item = localItem;
                    distan = distan2;
                }
            }
            i++;
        }
        // No item qualified within range.
        if (distan == 100) {
            return null;
        }
        return item;
    }

    @Override
    public void run() {
        while (true) {
            try {
                GameCanvas.open3Hour(false);
                if (Main.atn) {
                    if (Main.time() - timeTickPickItem > 500) {
                        if (Char.itemFocus() != null) {
                            Service.gI().pickItem(Char.itemFocus().itemId);
                        } else {
                            if (GameScr.vItemMap() != null && !GameScr.vItemMap().isEmpty()) {
                                MapItem item = minItemMap();
                                if (item != null) {
                                    Service.gI().pickItem(item.itemId);
                                }
                            }
                        }
                        timeTickPickItem = Main.time();
                    }
                }
                Main.Sleep(100);
            } catch (Exception e) {
                Main.Sleep(100);
            }
        }
    }
}
