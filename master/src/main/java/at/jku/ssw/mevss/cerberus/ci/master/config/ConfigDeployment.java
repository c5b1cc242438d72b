/*
 * Deployment settings that Parser fills from an optional deploy clause: a target location and a
 * command split on spaces.
 */
package at.jku.ssw.mevss.cerberus.ci.master.config;

import java.io.File;

public class ConfigDeployment implements Cloneable {
    public File location;
    public String[] command;

    /**
     * Object.clone copies fields shallowly, so the copy shares the command array.
     */
    @Override
    public ConfigDeployment clone() {
        try {
            return (ConfigDeployment) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
