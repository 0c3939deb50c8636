package su.obvaza.stubs.mongo;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the MongoDB server the program stores its data in (MongoDB can't be installed here):
 * starts the in-process mongo-java-server with its memory backend on a free loopback port and hands
 * the program a {@link MongoClient} on it, so Boot's own Mongo auto-configuration backs off.
 * The data lives as long as the process.
 */
@Configuration
@AutoConfigureBefore(MongoAutoConfiguration.class)
public class InMemoryMongoConfiguration {

	@Bean(destroyMethod = "shutdown")
	public MongoServer mongoServer() {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", 0);
		return server;
	}

	@Bean(destroyMethod = "close")
	public MongoClient mongoClient(MongoServer mongoServer) {
		return new MongoClient(new ServerAddress(mongoServer.getLocalAddress()));
	}
}
