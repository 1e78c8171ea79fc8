/*
 * Listener with four callbacks whose default bodies are empty, so implementers override only what
 * they need; the nested dispatcher's static methods are empty and do nothing with the target.
 */
package com.netease.android.cloudgame.network;

public interface LifecycleListener {
    
    default void onShow() {
    }
    
    default void onHide() {
    }
    
    default void onStop2() {
    }
    
    default void onRefresh() {
    }
    
    // 接口方法的默认空实现
    final class LifecycleDispatcher {
        
        public static void dispatchShow(LifecycleListener target) {
        }
        
        public static void dispatchHide(LifecycleListener target) {
        }
        
        public static void dispatchStop(LifecycleListener target) {
        }
        
        public static void dispatchRefresh(LifecycleListener target) {
        }
    }
}
