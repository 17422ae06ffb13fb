package argo.agent.apacheconfparser.parser;

/**
 * The line of an Apache configuration file that a Directive was read from.
 */
public class ConfigurationLine {
}
