// Stand-in for the loader's part that applies the mods' mixin configs at class load: a Java agent that boots the real
// Mixin runtime as a game client and hands every loaded class to Mixin's transformer. Its argument: the config's name.
package stubs.loader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

public class MixinAgent extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService {

    private static final Map<String,Object> PROPERTIES = Collections.synchronizedMap(new HashMap<>());
    private static IConsumer<MixinEnvironment.Phase> phases;

    public static void premain(String config, Instrumentation instrumentation){
        // Chosen by name: the sponge-mixin jar also registers launcher services whose classes are absent here
        System.setProperty("mixin.service", MixinAgent.class.getName());
        MixinBootstrap.init();
        Mixins.addConfiguration(config);
        // Always the client side, whatever FMLEnvironment.dist holds; the game's loader takes the
        // side from the distribution it runs as.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // Configs apply only in the DEFAULT phase, which nothing else starts without a launcher
        phases.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = (IMixinTransformer)((MixinAgent)MixinService.getService()).getInternal(IMixinTransformerFactory.class).createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes){
                if(loader == null)
                    return null;
                try{
                    return transformer.transformClass(MixinEnvironment.getCurrentEnvironment(), name.replace('/', '.'), bytes);
                }catch(Throwable e){
                    // The JVM drops a transformer's exception silently and loads the class unchanged
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer){
        super.wire(phase, phaseConsumer);
        phases = phaseConsumer;
    }

    @Override
    public String getName(){
        return "MixinAgent";
    }

    @Override
    public boolean isValid(){
        return true;
    }

    @Override
    public IClassProvider getClassProvider(){
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider(){
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider(){
        return null;
    }

    @Override
    public IClassTracker getClassTracker(){
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail(){
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents(){
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer(){
        return new ContainerHandleVirtual(this.getName());
    }

    @Override
    public InputStream getResourceAsStream(String name){
        return ClassLoader.getSystemResourceAsStream(name);
    }

    @Override
    public URL[] getClassPath(){
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException{
        return this.findClass(name, true);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException{
        // Every class comes from the system class loader; the game's loader resolves game classes
        // through its own transforming class loader.
        return Class.forName(name, initialize, ClassLoader.getSystemClassLoader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException{
        return this.findClass(name, initialize);
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException{
        return this.getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException{
        return this.getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException{
        try(InputStream in = this.getResourceAsStream(name.replace('.', '/') + ".class")){
            if(in == null)
                throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, readerFlags);
            return node;
        }
    }

    private record Key(String name) implements IPropertyKey {
    }

    @Override
    public IPropertyKey resolveKey(String name){
        return new Key(name);
    }

    @Override
    public <T> T getProperty(IPropertyKey key){
        return this.getProperty(key, null);
    }

    @Override
    public void setProperty(IPropertyKey key, Object value){
        PROPERTIES.put(((Key)key).name(), value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue){
        return (T)PROPERTIES.getOrDefault(((Key)key).name(), defaultValue);
    }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue){
        Object value = this.getProperty(key);
        return value == null ? defaultValue : value.toString();
    }
}
