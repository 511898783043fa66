package org.renraren.server.api;

/**
 * Stand-in for the media server that loads the applications: the scope an application runs in.
 */
public interface IScope {
}
