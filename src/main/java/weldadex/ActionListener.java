package weldadex;

import android.content.Intent;
import android.net.Uri;

import com.blue.dragonball.MainActivity;

import game.MenuActionListener;
import game.MenuItem;

import ui.Menu;

import plugin.Char;
import plugin.ChatPopup;
import plugin.GameCanvas;
import plugin.Service;

public class ActionListener implements MenuActionListener {

    private static ActionListener instance;

    public static ActionListener gI() {
        if (instance == null) {
            instance = new ActionListener();
        }
        return instance;
    }
    public static String trangthai2(boolean ad) {
        return (ad == false ? "" : "");
    }

    @Override
    public void performAction(int actionId, Object p) {        
        switch(actionId) {
             case 18: Main.gI().chat("chantn"); break;
            case 19: Main.gI().chat("gmuctieu"); break;
            case 6: Menu vMenu3 = new Menu("vMenu3");
                String[] arrMenu3 = new String[] {"Web Nova",
                                                 
                                                    "Shop Ngọc Rồng",
                                                   "",
                                                };
                
               int iz3 = 20;
                for (int i= 0; i < arrMenu3.length; i++) {
                    vMenu3.addElement(new MenuItem(arrMenu3[i], ActionListener.gI(), iz3, null));
                     iz3++;
                }
                 GameCanvas.startAt(vMenu3, 3);
                break;
                case 4: Menu vMenu2 = new Menu("vMenu3");
                 String[] arrMenu2 = new String[] {"",
                "",
                "" + trangthai2(Main.gI().hubcopy),
                "",
                "",
                "" + trangthai2(Main.gI().tnRieng),
                "",
                };
               int izs = 13;
                for (int i= 0; i < arrMenu2.length; i++) {
                    vMenu2.addElement(new MenuItem(arrMenu2[i], ActionListener.gI(), izs, null));
                     izs++;
                }
                 GameCanvas.startAt(vMenu2, 3);
                break;
                 
                case 5: 
                 String[] arrMenu = new String[] {
                        "" + trangthai2(Main.gI().isTansat),
                        "" + trangthai2(Main.gI().tudanh),
                        "Auto nhặt" + trangthai2(Main.gI().atn),
                        "" + trangthai2(Main.gI().atd),
                        "Chuyển Map" + trangthai2(Main.gI().cNextMap),
                        "",
                };
               Menu vMenu = new Menu("vMenu2");
               int iz = 7;
                for (int i= 0; i < arrMenu.length; i++) {
                    vMenu.addElement(new MenuItem(arrMenu[i], ActionListener.gI(), iz, null));
                     iz++;
                }
                 GameCanvas.startAt(vMenu, 3);
                break;
                case 1: if (Char.isItem(194)) {
                        Char.useItem(194);
                    } else if (Char.isItem(193)) {
                        Char.useItem(193);
                    }
                    break;
                case 2: if (Char.isItem(454)) {
                        Char.useItem(454);
                    }
                    break;
                case 10:Main.gI().chat("");break;
                case 7: Main.gI().chat("");break;
                 case 16: Service.gI().friend((byte)0, -1); break;
                case 17: Service.gI().getFlag((byte)0, (byte)-1); break;
                case 8: Main.gI().chat(""); break;
                
                case 9: Main.gI().chat("anhat"); break;
                case 12: Main.gI().chat(""); break;
                case 11: Main.gI().chat("cmap"); break;
                case 13: Menu vMenu4 = new Menu("vMenu4");
                    String[] arrMenu4 = new String[] {
                        "" + trangthai2(Main.gI().sanboss),
                        "" + trangthai2(Main.gI().petview),
                        "" + trangthai2(Main.gI().spview),
                        "" + trangthai2(Main.gI().charview),
                        "" + trangthai2(Main.gI().itemview),
                };
               int iz4 = 23;
                for (int i= 0; i < arrMenu4.length; i++) {
                    vMenu4.addElement(new MenuItem(arrMenu4[i], ActionListener.gI(), iz4, null));
                     iz4++;
                }
                 GameCanvas.startAt(vMenu4, 3);
                break;
                case 14: Menu vMenu5 = new Menu("vMenu5");
                    String[] arrMenu5 = new String[] {
                        "" + trangthai2(Main.gI().removeChar),
                        "" + trangthai2(Main.gI().removeMob),
                        "" + trangthai2(Main.gI().removeItem),
                };
               int iz5 = 28;
                for (int i= 0; i < arrMenu5.length; i++) {
                    vMenu5.addElement(new MenuItem(arrMenu5[i], ActionListener.gI(), iz5, null));
                     iz5++;
                }
                 GameCanvas.startAt(vMenu5, 3);
                break;
                case 15:Main.gI().chat("copy");break;
                case 3: Service.gI().openUIZone(); break;
                case 20:connect(DevMode.x("")); break;
                case 21:connect(DevMode.x("")); break;
                case 22: 
                    if (Main.gI().startAlert != null) {
                    ChatPopup.addBigMessage(Main.gI().startAlert);
                }
                    break;
                case 23:Main.gI().chat(""); break;
                case 25:Main.gI().chat("kaio4"); break;
                case 24:Main.gI().chat("kaio3"); break;
                case 27:Main.gI().chat("kaio2"); break;
                case 26:Main.gI().chat("kaio1"); break;
                case 28:Main.gI().chat("annguoi"); break;
                case 29:Main.gI().chat("anquai"); break;
                case 30:Main.gI().chat("anitem"); break;
        }
    }

    public void connect(String link) {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
            MainActivity.instance.startActivity(i);
    }  
    
    public static void menuPro() {
        String[] arrMenu = new String[] {
                "",
                "",
                "",
                "",
                "",
                "",
                "",
        };
                
        Menu vMenu = new Menu("vMenu");
        for (int i= 1; i < arrMenu.length; i++) {
           if (i==1) {
              if (Char.isItem(193) || Char.isItem(194)) {
                vMenu.addElement(new MenuItem(arrMenu[i], ActionListener.gI(), i, null));
             }
           } else if (i==2) {
               if (Char.isItem(454)) {
                vMenu.addElement(new MenuItem(arrMenu[i], ActionListener.gI(), i, null));
             }
           } else {
                vMenu.addElement(new MenuItem(arrMenu[i], ActionListener.gI(), i, null));
           }          
        }
        GameCanvas.startAt(vMenu, 0);
    } 
}
