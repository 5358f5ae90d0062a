package obvatia.bl.webservices.mua;

/**
 * Remote interface of the MyUniformAssistant (wearer self-service) back end; RemoteBridge lets it be called
 * without a session (AppServer.invoke). Its wearer data is served through AppServer.getMUAWearerProfile and
 * getMUAProductImage.
 */
public interface IMyUniformAssistantMgr {
}
