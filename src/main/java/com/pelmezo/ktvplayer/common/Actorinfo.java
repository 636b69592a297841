/*
 * Carries a total count, which starts at 0, and a list of SingerItem, which stays null until
 * setList is called.
 */
package com.pelmezo.ktvplayer.common;

import java.util.ArrayList;

public class Actorinfo {

    private int  total=0 ;
    private ArrayList<SingerItem>  list ;

    public ArrayList<SingerItem> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(ArrayList<SingerItem> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
