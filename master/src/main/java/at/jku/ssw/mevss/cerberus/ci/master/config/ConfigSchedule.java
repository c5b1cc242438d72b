/*
 * One timed schedule from the config; day fields that its kind does not read stay 0.
 */
package at.jku.ssw.mevss.cerberus.ci.master.config;

import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;

public class ConfigSchedule {
    public String type;
    public String name;
    public int day_of_month;
    public int day_of_week;
    public int hours;
    public int minutes;
    public String[] tests;
    public String[] performances;
    public boolean deploy;

    /**
     * Joins tests and performances into one String array through ArraysUtil.append.
     */
    public String[] getActions() {
        return ArraysUtil.append(String.class, tests, performances);
    }
}
