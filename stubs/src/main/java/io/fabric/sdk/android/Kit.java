// Stand-in for the Fabric Kit type (io.fabric.sdk.android), written from its callers (LogoActivity).
package io.fabric.sdk.android;

/**
 * 交给Fabric.with启用的一个组件
 */
public abstract class Kit {
}
