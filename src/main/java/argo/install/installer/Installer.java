/*
 * Single-method contract: takes command arguments and returns results as name-to-value strings.
 */
package argo.install.installer;

import java.util.Map;

public interface Installer {
    Map<String, String> execute(String[] args);
}
