/*
 * Lazily creates one SharedResourceServlet and returns that same instance on each later call.
 */
package su.obvaza.loyalty.plugins;

public abstract class ResourceServletFactory {

    private static SharedResourceServlet instance;


    private ResourceServletFactory(){}

    public static SharedResourceServlet resolve(){
        if (instance == null){
            instance = new SharedResourceServlet();
        }
        return instance;
    }

}
