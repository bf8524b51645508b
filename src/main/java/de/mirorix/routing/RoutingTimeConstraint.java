/*
 * An empty model class with no fields or methods.
 */
package de.mirorix.routing;

import de.mirorix.framework.OAModel;

@OAModel
public class RoutingTimeConstraint {
}
