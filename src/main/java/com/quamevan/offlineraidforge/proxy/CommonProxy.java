/*
 * Base proxy whose three hooks do nothing; ClientProxy overrides each one.
 */
package com.quamevan.offlineraidforge.proxy;

public class CommonProxy {

    public void preInit() {}

    public void init() {}

    public void toggleClaimMode() {}
}
