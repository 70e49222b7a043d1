/*
 * Exercises the garbage collector by allocating batches of small objects and int arrays, keeping a
 * chosen subset reachable through arrays, dropping the rest and requesting collections with
 * System.gc(). All helpers share one seeded Random, so the sizes, indices and values they draw
 * repeat for the same order of calls. Values read from the objects are printed so every allocation
 * is actually used. The main method runs none of the helpers; it loops forever, overwriting random
 * entries of a fixed list of integers.
 */
package org.example.gctest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ArraySingleThread {
    /**
     * The fixed seed makes draws repeatable, but every helper and each IntArray constructor
     * consumes from it, so any change in call order shifts all later values.
     */
    public static Random random=new Random(2019);
    public static void getValues(List<ArraySingleThread.IntArray>intArrays)
    {
        // The list must hold at least ten IntArrays; most of the 256 slots read zero because each
        // constructor writes only one of them.
        System.out.println(intArrays.get(random.nextInt(10)).data[random.nextInt(256)]);
    }
    public static class IntArray{
        int data[];
        public IntArray()
        {
            data=new int[256];
            data[random.nextInt(256)]=random.nextInt();
        }
    }


    /**
     * Shared static list; allocate fills it with ten arrays and clears it, so it is empty between
     * calls.
     */
    public static List<IntArray> list=new ArrayList<>();
    public static void allocate()
    {
        for(int i=0;i<10;i++)
            list.add(new IntArray());
        getValues(list);
        list.clear();
    }

    public static class MyObject
    {
        int a;
        public MyObject(int a)
        {
            this.a=a;
        }
    }

    /**
     * Allocates total objects, keeps survivor of them referenced and releases the rest.
     */
    public static void allocateAndRelease(int total,int survivor)
    {
        List<MyObject> list = new ArrayList<>();
        // The survivors array holds references after the list is cleared; survivor must not exceed
        // total, and total must be positive or nextInt(0) throws.
        MyObject[] survivors = new MyObject[survivor];
        for(int i=0;i<total;i++)
            list.add(new MyObject(0));

        //update, access and print
        list.get(random.nextInt(list.size())).a=random.nextInt();
        System.out.println(list.get(random.nextInt(list.size())).a);

        // Shuffling first makes the survivors random positions rather than the oldest allocations.
        Collections.shuffle(list,random);
        for(int i=0;i<survivor;i++) {
            survivors[i] = list.get(i);
        }
        list.clear();
        // After the clear the list holds exactly this one new object.
        list.add(new MyObject(random.nextInt()));
        System.gc();
        if(list.size()>0)
            System.out.println(list.get(random.nextInt(list.size())).a);

        System.gc();
    }

    public static void allocateAndReleaseMulti(int total,int survivor,int survivor_groups)
    {
        List<MyObject> list = new ArrayList<>();
        MyObject[][] survivor_group = new MyObject[survivor_groups][];
        for(int i=0;i<survivor_groups;i++)
            survivor_group[i]=new MyObject[survivor/survivor_groups+1];
        for(int i=0;i<total;i++)
            list.add(new MyObject(0));

        //update, access and print
        list.get(random.nextInt(list.size())).a=random.nextInt();
        System.out.println(list.get(random.nextInt(list.size())).a);

        Collections.shuffle(list,random);
        for(int i=0;i<survivor;i++) {
            // Round-robin placement: with 3 groups, survivor 7 goes to group 1, slot 2.
            survivor_group[i%survivor_groups][i/survivor_groups] = list.get(i);
        }
        list.clear();
        list.add(new MyObject(random.nextInt()));
        System.gc();
        if(list.size()>0)
            System.out.println(list.get(random.nextInt(list.size())).a);
        // survivor must be positive here, since nextInt(0) throws.
        int random_print=random.nextInt(survivor);
        System.out.println(survivor_group[random_print%survivor_groups][random_print/survivor_groups].a);
    }

    public static void allocateAndReleaseQueue(boolean shuffle,int total,int survivor)
    {
        List<MyObject> list = new ArrayList<>();
        for(int i=0;i<total;i++)
            list.add(new MyObject(0));

        int acc=0;
        // Each of the 100 rounds reads and writes one random element before replacing most of the
        // list.
        for(int j=0;j<100;j++) {
            //update, access and print
            list.get(random.nextInt(list.size())).a = random.nextInt();
            acc+=list.get(random.nextInt(list.size())).a;
            if(shuffle)
                Collections.shuffle(list,random);
            // Keeps the entries at positions total-survivor through total-1 in a fresh list;
            // without shuffle these are the newest objects, with shuffle random ones.
            list=new ArrayList<>(list.subList(total-survivor,total));
            // Refills the list to total entries, so every round starts with the same size.
            for(int i=survivor;i<total;i++)
                list.add(new MyObject(0));
        }
        System.out.println(acc);
    }
    public static class RandomBigArray
    {
        int[] array;
        public RandomBigArray(int min_bytes,int max_bytes,Random r)
        {
            // With min 1024 and max 4096 bytes the length is 256 + nextInt(768), giving 256 to
            // 1023 ints; max_bytes - min_bytes must be at least 4, or nextInt(0) throws.
            array = new int[min_bytes/4+r.nextInt((max_bytes-min_bytes)/4)];
            array[r.nextInt(array.length)]=r.nextInt();
        }
        public int getRandom(Random r)
        {
            return array[r.nextInt(array.length)];
        }
    }
    /**
     * Allocates randomly sized int arrays, keeps some of them in survivor groups and releases the rest.
     * @param total number of arrays allocated
     * @param survivor number of arrays kept referenced
     */
    public static void allocateAndReleaseBigArrayMulti(int total,int survivor,int survivor_groups,int min_bytes,int max_bytes)
    {
        List<RandomBigArray> list = new ArrayList<>();
        // The small objects are allocated interleaved with the arrays and stay referenced until
        // the final prints.
        List<MyObject> indents = new ArrayList<>();
        RandomBigArray[][] survivor_group = new RandomBigArray[survivor_groups][];
        for(int i=0;i<survivor_groups;i++)
            survivor_group[i]=new RandomBigArray[survivor/survivor_groups+1];
        for(int i=0;i<total;i++) {
            list.add(new RandomBigArray(min_bytes,max_bytes,random));
            indents.add(new MyObject(random.nextInt()));
        }

        //access and print
        System.out.println(list.get(random.nextInt(list.size())).getRandom(random));

        Collections.shuffle(list,random);
        for(int i=0;i<survivor;i++) {
            survivor_group[i%survivor_groups][i/survivor_groups] = list.get(i);
        }
        list.clear();
        list.add(new RandomBigArray(min_bytes,max_bytes,random));
        System.out.println("before gc");
        System.gc();
        System.out.println("after gc");
        if(list.size()>0)
            System.out.println(list.get(random.nextInt(list.size())).getRandom(random));
        int random_print=random.nextInt(survivor);
        System.out.println(survivor_group[random_print%survivor_groups][random_print/survivor_groups].getRandom(random));
        System.out.println(indents.get(random.nextInt(indents.size())).a);

        // count distinct survivors
        Set<RandomBigArray> objsSet = new HashSet<RandomBigArray>();
        for(int i=0;i<survivor;i++) {
            objsSet.add(survivor_group[i%survivor_groups][i/survivor_groups]);

        }
        System.out.println(objsSet.size());
    }
    public static void youngAlwaysHotGC(int young_valid_size_in_bytes)
    {
        // The inner loops always touch 1024 slots, so young_valid_size_in_bytes must be at least
        // 16384 or indexing fails.
        int young_obj_nums=young_valid_size_in_bytes/16;
        MyObject [] young_gen_objs = new MyObject[young_obj_nums];
        MyObject [] all_live_objs = new MyObject[young_obj_nums*4];
        for(int i=0;i<20;i++)
        {
            for(int j=0;j<1024;j++)
                young_gen_objs[j] = new MyObject(10);
            System.out.println(young_gen_objs[512].a);
            // Clearing every slot leaves all 1024 objects unreachable before the collection
            // request.
            for(int j=0;j<1024;j++)
                young_gen_objs[j] = null;
            System.gc();
        }
    }


    public static void main(String[] args) throws InterruptedException {
        Random r1=new Random();
        int num = 0;
        List<Integer> integers=new ArrayList<>();
        int s=10000;
        for(int i=0;i<s;i++)
            integers.add(r1.nextInt());
        while(true) {
            integers.set(r1.nextInt(s),r1.nextInt());
            num++;
            // Every 1000 updates the loop pauses 10 ms and prints one random entry.
            if (num == 1000) {
                Thread.sleep(10);
                System.out.println(integers.get(r1.nextInt(s)));
                num = 0;
            }
        }
    }
}
