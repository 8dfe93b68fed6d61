/*
 * Issues string ids from two process-wide atomic counters: render gives 0, 1, 2 and so on, while
 * renderStamp puts the current millisecond time before the next value of the other counter.
 */
package com.lanratra.android.common;

import java.util.concurrent.atomic.AtomicInteger;

public class EventIdRender {
    private static AtomicInteger stampCounter = new AtomicInteger();
    private static AtomicInteger counter=new AtomicInteger();
                
    public static String renderStamp(){
        long lstamp=System.currentTimeMillis();
        
        StringBuilder sb=new StringBuilder();
        // No separator is added, so time 1000 with count 12 gives "100012".
        sb.append(String.valueOf(lstamp)).append(String.valueOf(stampCounter.getAndIncrement()));
        
        return sb.toString();        
    }
    
    public static String render(){
        return String.valueOf(counter.getAndIncrement());
    }
}
