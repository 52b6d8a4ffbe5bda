/*
 * Builds a per-instance circuit breaker, retry and rate limiter from resilience4j and runs calls
 * through whichever of them were configured, falling back when a guard rejects or the call fails.
 * Settings live in public static fields with defaults; init overwrites them from OPMConfig and
 * returns a Builder, whose config methods each enable one guard and whose build creates the
 * handler. createHandler runs that whole chain with the static values. Because the settings are
 * static, a value loaded by one init stays in effect for every later handler, even if OPMConfig
 * later drops that key.
 */
package fendetor.ws.opm.core.filter;

import io.github.resilience4j.circuitbreaker.CircuitBreaker;
import io.github.resilience4j.circuitbreaker.CircuitBreakerConfig;
import io.github.resilience4j.ratelimiter.RateLimiter;
import io.github.resilience4j.ratelimiter.RateLimiterConfig;
import io.github.resilience4j.retry.Retry;
import io.github.resilience4j.retry.RetryConfig;
import io.vavr.CheckedConsumer;
import io.vavr.CheckedFunction0;
import io.vavr.control.Try;

import java.time.Duration;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import nc.ws.opm.pub.utils.OPMConfig;

import fendetor.api.rest.log.OPMLogger;

public class CircuitBreakerHandler {

    /**
     * Null means no circuit breaker was configured; every exec method checks this before use.
     */
    private CircuitBreaker circuitBreaker = null;

    private Retry retry = null;

    private RateLimiter rateLimiter = null;

    /**
     * With the defaults (buffer 2, threshold 10 percent), one failure out of two recorded calls
     * gives a 50 percent rate, which opens the breaker.
     */
    public static int CB_ringBufferSizeInClosedState = 2;

    public static int CB_ringBufferSizeInHalfOpenState = 2;

    public static int CB_failureRateThreshold = 10;

    /**
     * Milliseconds the breaker stays open before it moves to half-open on its own.
     */
    public static int CB_waitDurationInOpenState = 1000;

    /**
     * A value of 1 means a single attempt with no retries.
     */
    public static int RETRY_maxAttempts = 1;

    /**
     * Rate limiter defaults allow 100 permits per 100 ms and wait up to 100 ms for a permit.
     */
    public static int RL_timeoutDuration = 100;

    public static int RL_limitRefreshPeriod = 100;

    public static int RL_limitForPeriod = 100;

    private CircuitBreakerHandler(Builder builder){
        // A random name for each handler keeps its breaker, retry and limiter separate from those
        // of other handlers.
        final String breakerName = UUID.randomUUID().toString();
        if(builder.circuitBreakerConfig != null) {
            this.circuitBreaker = CircuitBreaker.of(breakerName, builder.circuitBreakerConfig);
        }
        if(builder.retryConfig != null) {
            this.retry = Retry.of(breakerName, builder.retryConfig);
        }
        if(builder.rateLimiterConfig != null) {
            this.rateLimiter = RateLimiter.of(breakerName, builder.rateLimiterConfig);
        }
    }

    /**
     * Each key is read twice from OPMConfig, and Integer.valueOf throws NumberFormatException if a
     * configured value is not numeric, in which case no handler is built.
     */
    public static Builder init(){
        if(null!=OPMConfig.getValue("CB_ringBufferSizeInClosedState")) {
            CB_ringBufferSizeInClosedState = Integer.valueOf(OPMConfig.getValue("CB_ringBufferSizeInClosedState"));
        }
        if(null!=OPMConfig.getValue("CB_ringBufferSizeInHalfOpenState")) {
            CB_ringBufferSizeInHalfOpenState = Integer.valueOf(OPMConfig.getValue("CB_ringBufferSizeInHalfOpenState"));
        }
        if(null!=OPMConfig.getValue("CB_failureRateThreshold")) {
            CB_failureRateThreshold = Integer.valueOf(OPMConfig.getValue("CB_failureRateThreshold"));
        }
        if(null!=OPMConfig.getValue("CB_waitDurationInOpenState")) {
            CB_waitDurationInOpenState = Integer.valueOf(OPMConfig.getValue("CB_waitDurationInOpenState"));
        }
        if(null!=OPMConfig.getValue("RETRY_maxAttempts")) {
            RETRY_maxAttempts = Integer.valueOf(OPMConfig.getValue("RETRY_maxAttempts"));
        }
        if(null!=OPMConfig.getValue("RL_timeoutDuration")) {
            RL_timeoutDuration = Integer.valueOf(OPMConfig.getValue("RL_timeoutDuration"));
        }
        if(null!=OPMConfig.getValue("RL_limitRefreshPeriod")) {
            RL_limitRefreshPeriod = Integer.valueOf(OPMConfig.getValue("RL_limitRefreshPeriod"));
        }
        if(null!=OPMConfig.getValue("RL_limitForPeriod")) {
            RL_limitForPeriod = Integer.valueOf(OPMConfig.getValue("RL_limitForPeriod"));
        }
        return new Builder();
    }

    public static class Builder {
        /**
         * A null config leaves the matching guard absent in the built handler.
         */
        CircuitBreakerConfig circuitBreakerConfig = null;
        RetryConfig retryConfig = null;
        RateLimiterConfig rateLimiterConfig = null;

        public Builder configCircuiter(int CB_ringBufferSizeInClosedState, int CB_ringBufferSizeInHalfOpenState, int CB_waitDurationInOpenState){
            // The failure threshold is read from the static field rather than passed in, so it
            // reflects whatever init last loaded.
            this.circuitBreakerConfig  = CircuitBreakerConfig
                    .custom()
                    .ringBufferSizeInClosedState(CB_ringBufferSizeInClosedState)
                    .ringBufferSizeInHalfOpenState(CB_ringBufferSizeInHalfOpenState)
                    .failureRateThreshold(CB_failureRateThreshold)
                    .waitDurationInOpenState(Duration.ofMillis(CB_waitDurationInOpenState))
                    .enableAutomaticTransitionFromOpenToHalfOpen()
                    .build();
            return this;
        }

        public Builder configRetry(int RETRY_maxAttempts){
            this.retryConfig = RetryConfig
                    .custom()
                    .maxAttempts(RETRY_maxAttempts)
                    .build();
            return this;
        }

        public Builder configRateLimiter(long RL_limitRefreshPeriod, int RL_limitForPeriod, int RL_timeoutDuration){
            this.rateLimiterConfig  = RateLimiterConfig
                    .custom()
                    .limitRefreshPeriod(Duration.ofMillis(RL_limitRefreshPeriod))
                    .limitForPeriod(RL_limitForPeriod)
                    .timeoutDuration(Duration.ofMillis(RL_timeoutDuration))
                    .build();
            return this;
        }

        public CircuitBreakerHandler build(){
            return new CircuitBreakerHandler(this);
        }
    }

    public static CircuitBreakerHandler createHandler(){
        // The order of the config calls does not matter, since each sets an independent builder
        // field.
        return CircuitBreakerHandler.init()
                .configCircuiter(CB_ringBufferSizeInClosedState, CB_ringBufferSizeInHalfOpenState, CB_waitDurationInOpenState)
                .configRateLimiter(RL_limitRefreshPeriod, RL_limitForPeriod, RL_timeoutDuration)
                .configRetry(RETRY_maxAttempts)
                .build();
    }


    public <T> T execSupplier(CheckedFunction0<T> function, Supplier<T> fallback){

        // When the breaker is open the fallback is returned at once, without calling the function
        // or taking a rate-limiter permit.
        if(this.circuitBreaker != null && this.circuitBreaker.getState().equals(CircuitBreaker.State.OPEN)) {
            OPMLogger.info("The server failure rate is above a CircuitBreaker threshold");
            return fallback.get();
        }

        // The permit wait is fixed at 100 ms here, not taken from RL_timeoutDuration, which only
        // affects the limiter's own config.
        if(this.rateLimiter != null) {
            // 此处已取得许可，不再用限流器装饰调用（否则每次调用消耗两个许可）
            if(!rateLimiter.getPermission(Duration.ofMillis(100))) {
                OPMLogger.info("The server call frequency has exceeded the maximum of the RateLimiter");
                return fallback.get();
            }
        }

        // The breaker wraps the function first and retry wraps that, so each retry attempt passes
        // through the breaker and is recorded by it.
        if(this.circuitBreaker != null) {
            function = CircuitBreaker.decorateCheckedSupplier(this.circuitBreaker, function);
        }

        if(this.retry != null) {
            function = Retry.decorateCheckedSupplier(this.retry, function);
        }
        // Any throwable from the decorated call, including a breaker rejection or exhausted
        // retries, is replaced by the fallback value.
        Try<T> result = Try.of(function)
                .recover(throwable -> {
                    OPMLogger.info("server degradation");
                    return fallback.get();
                });
        return result.get();
    }


    public <T> void execConsumerForRateLimiter(T t, Consumer<T> consumer, CheckedConsumer<T> fallback) throws Throwable {
        // With no rate limiter configured, neither the consumer nor the fallback runs.
        if(this.rateLimiter != null) {
            try {
                // The decorated consumer takes a permit before running the consumer.
                consumer = RateLimiter.decorateConsumer(this.rateLimiter, consumer);
                consumer.accept(t);
            }catch (Throwable e) {
                // The catch covers any throwable, so an exception from the consumer itself also
                // leads to the fallback, logged with the same rate-limit message.
                OPMLogger.info("The server call frequency has exceeded the maximum of the RateLimiter");
                fallback.accept(t);
            }
        }
    }

    public <T> void execCheckedConsumerForCircuiter(T t, CheckedConsumer<T> consumer, CheckedConsumer<T> fallback) throws Throwable {
        // An open breaker sends the value straight to the fallback. With no breaker configured,
        // neither the consumer nor the fallback runs.
        if(this.circuitBreaker != null && this.circuitBreaker.getState().equals(CircuitBreaker.State.OPEN)) {
            OPMLogger.info("The server failure rate is above a CircuitBreaker threshold");
            fallback.accept(t);
        }else if(this.circuitBreaker != null){
            // Exceptions from the decorated consumer, including a half-open rejection, are not
            // caught here and propagate to the caller.
            consumer = CircuitBreaker.decorateCheckedConsumer(this.circuitBreaker, consumer);
            consumer.accept(t);
        }
    }

    public void reset() {
        // Needs a handler built with a circuit breaker config, since the field is used without a
        // null check.
        this.circuitBreaker.reset();
    }
}
