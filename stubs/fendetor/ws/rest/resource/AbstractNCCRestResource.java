/*
 * Stand-in for the host platform: the base of the module's JAX-RS resources under /fendetor/api.
 */
package fendetor.ws.rest.resource;

public abstract class AbstractNCCRestResource {

	/** The module the resource belongs to. */
	public abstract String getModule();
}
