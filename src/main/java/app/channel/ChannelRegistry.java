/*
 * Process-wide singleton that creates two channel handles when the class loads, runs configure on
 * the second in the static block, and returns the first from getPrimaryChannel.
 */
package app.channel;

import channels.ChannelFactory;

public final class ChannelRegistry {
  public static final ChannelRegistry shared = new ChannelRegistry();
  private static final ChannelFactory.ChannelHandle primaryChannel = ChannelFactory.ChannelFactoryImpl.create();
  private static final ChannelFactory.ChannelHandle secondaryChannel = ChannelFactory.ChannelFactoryImpl.create();

  static {
    ChannelFactory.ChannelFactoryImpl.configure(secondaryChannel);
  }

  private ChannelRegistry(){}

  public final ChannelFactory.ChannelHandle getPrimaryChannel(){
    return primaryChannel;
  }
}
