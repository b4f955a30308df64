/*
 * Keeps a single process-wide list of Notification objects created on first use, which the alarm
 * receiver fills with each reminder it builds. Every method locks on the list itself, and
 * getNotifications returns that same list rather than a copy.
 */
package com.meltevik.medirappel.alarm;

import android.app.Notification;

import java.util.ArrayList;

/**
 * Liste des notifications creees par le receiver
 */
public class ListeNotificationSingleton {

    private static ListeNotificationSingleton INSTANCE = null;

    private ArrayList<Notification> listNotif;


    private ListeNotificationSingleton(){
        listNotif = new ArrayList<Notification>();
    }

    /**
     * Synchronized so that two threads calling this at once cannot each create an instance.
     */
    public static synchronized ListeNotificationSingleton getInstance(){
        if(INSTANCE == null)
            INSTANCE = new ListeNotificationSingleton();
        return INSTANCE;
    }

    public void addNotification(Notification notif){
        synchronized (listNotif){
            listNotif.add(notif);
        }
    }

    public ArrayList<Notification> getNotifications(){
        synchronized (listNotif){
            return listNotif;
        }
    }

    public void clearList(){
        synchronized(listNotif){
            listNotif.clear();
        }
    }

    public void remove(int index){
        synchronized(listNotif){
            listNotif.remove(index);
        }
    }
}
