/*
 * Estimates remaining transfer time from the pace of progress updates: each recordProgress call
 * after the first feeds its gap in milliseconds into a 200-sample rolling average. formatRemaining
 * turns that average into mm:ss and stores the seconds that hasChanged later compares.
 */
package com.telmevia.sdk.ecg.ble;

//Tracks transfer progress and estimates the remaining time

public class ProgressTracker {
    public final int total;

    final RollingAverage intervalAverage = new RollingAverage(200);

    long lastTickTime = 0;
    long remainingSeconds = 0;
    public int progress;
    long lastReportedSeconds = 0;
    long displayedSeconds= 0;
    long callCount=0;
    int count = 0;

    public ProgressTracker(int total) {
        this.total = total;
    }

    public String formatRemaining() {
        long remainingPackages = total - progress;
        long avgInterval = intervalAverage.getAverage();
        // Integer math in milliseconds: 50 units left at 400 ms each gives 20000/1000 = 20
        // seconds, with any fraction dropped.
        long currentRemaining = remainingPackages*avgInterval/1000;
        remainingSeconds = currentRemaining;

        // The first 21 calls only count up and return "--", giving the average time to settle.
        if(callCount>20){
            // A rise of at most 120 seconds over a nonzero shown value is hidden: shown 30, new 90
            // keeps 30, while a rise to 200 is shown.
            if ((currentRemaining > displayedSeconds)  && (displayedSeconds != 0) &&((currentRemaining-displayedSeconds)<=120)) {
                //maintain it
                currentRemaining = displayedSeconds;
                count++;
                //stop holding the value after too many ticks
                if(count>100){
                    // Zeroing makes the next call take the else branch and show the fresh
                    // estimate.
                    displayedSeconds = 0;
                }
            }else{
                count = 0;
                displayedSeconds = currentRemaining;
                }

            long minutes = (currentRemaining / 60);
            long seconds = currentRemaining % 60;
            return String.format("%02d:%02d", minutes, seconds);
        }else{
            callCount++;
            return "--";
        }
    }

    public void recordProgress(int newProgress) {
        long tickTime;
        if (lastTickTime == 0)
            tickTime = System.currentTimeMillis();
        else {
            tickTime = System.currentTimeMillis();
            long interval = tickTime - lastTickTime;
            intervalAverage.addSample(interval);
        }
        lastTickTime = tickTime;
        progress = newProgress;
    }

    public String formatPercent() {
        // For example, 25 of 200 gives 12.50%.
        double percentage = ((float)progress*100)/total;
        return String.format("%.2f", percentage)+"%";
    }

    /**
     * Compares against the estimate from the latest formatRemaining call; always true once progress
     * reaches total.
     */
    public boolean hasChanged() {
        if (lastReportedSeconds != remainingSeconds) {
            lastReportedSeconds = remainingSeconds;

            return true;
        }

        if(progress == total)
            return true;
        return false;
    }
}
