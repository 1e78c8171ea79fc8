/*
 * Holds a list of fastjson serialize filters that starts empty. The constructor fetches the global
 * SerializeConfig and ParserConfig instances before it sets the empty filter array.
 */
package q1;

import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.nio.charset.Charset;

import com.alibaba.fastjson.serializer.SerializeFilter;

import com.alibaba.fastjson.util.IOUtils;

public class SerializerConfig
{
    private SerializeFilter[] items;
    
    public SerializerConfig() {
        final Charset charset = IOUtils.UTF8;
        SerializeConfig.getGlobalInstance();
        com.alibaba.fastjson.parser.ParserConfig.getGlobalInstance();
        final SerializerFeature browserSecure = SerializerFeature.BrowserSecure;
        this.items = new SerializeFilter[0];
    }
}
