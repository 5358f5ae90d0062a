-- Start of the server (ServerMgr, AppServer, load balancer): the master record of each cluster of
-- application servers, which the master refreshes every 30 seconds (LoadBalancerService).
CREATE TABLE IF NOT EXISTS FAILOVERMASTER (
  APPSERVERCLUSTER_ID NUMBER(10) NOT NULL,
  APPLICATIONSERVER_ID NUMBER(10) NOT NULL,
  TIMESTAMP TIMESTAMP
);

