package q1;

import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.q0_2;

import java.nio.charset.Charset;

import o1.k_2;

import t1.e_2;

public class SerializerConfig
{
    private k_2[] items;
    
    public SerializerConfig() {
        final Charset charset = e_2.b;
        q0_2.g();
        m1.e_2.s();
        final SerializerFeature browserSecure = SerializerFeature.BrowserSecure;
        // Every new instance starts with an empty item array.
        this.items = new k_2[0];
    }
}
